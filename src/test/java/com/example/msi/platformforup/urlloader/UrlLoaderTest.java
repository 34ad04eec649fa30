/*
 * Checks how LoadingFailHandler records loading failures in LoadingFailStatus and how UrlRouter
 * picks and checks the destination URL. A failure code sets one digit in errorCoordinator()'s
 * fixed pattern of 3, 2, 2 and 1 digits. Example: an update-URL DNS failure, a latest-URL DNS
 * failure and an SSL failure give "100-10-00-1". Building a UrlRouter with the handler lets the
 * handler match errors against the router's latest and default URLs.
 */
package com.example.msi.platformforup.urlloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.WebResourceError;
import android.webkit.WebViewClient;

import com.example.msi.platformforup.AppTestBase;
import com.example.msi.platformforup.Requests;
import com.example.msi.platformforup.eventbus.webview.LoadingEvent;
import com.example.msi.platformforup.eventbus.webview.LoadingEventTypes;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UrlLoaderTest extends AppTestBase {

    /**
     * JUnit creates a new test instance per test method, so each test starts with a fresh handler
     * and no recorded failures.
     */
    private LoadingFailHandler handler = new LoadingFailHandler();

    private String errorCode() {
        return handler.getLoadingFailStatus().errorCoordinator();
    }

    private UrlRouter router() {
        return new UrlRouter(RuntimeEnvironment.getApplication(), handler);
    }

    @Test
    public void errorCodeHasOneDigitPerFailureInItsFixedOrder() {
        LoadingFailStatus status = new LoadingFailStatus();
        assertFalse(status.anyError());
        status.setFailureWith(LoadingEventTypes.UPDATE_URL_DNS_RESOLVE_FAILED);
        status.setFailureWith(LoadingEventTypes.LATEST_URL_DNS_RESOLVE_FAIL);
        status.setFailureWith(LoadingEventTypes.URL_SSL_FAIL);
        assertEquals("100-10-00-1", status.errorCoordinator());
        // A progress update clears every recorded failure.
        handler.onMessageEvent(new LoadingEvent(LoadingEventTypes.LOADING_PROGRESS_UPDATED));
        assertFalse(handler.getLoadingFailStatus().anyError());
    }

    @Test
    public void httpErrorsMatchTheLatestAndDefaultUrlWithTrailingSlashes() {
        server.setLatestUrl("platform_ly", BASE_URL + "/latest");
        UrlRouter router = router();
        assertEquals(BASE_URL + "/latest", router.decideDestUrl());
        // A different path under the latest URL is not a match.
        handler.onReceivedHttpError(null, request(BASE_URL + "/latest/other"), null);
        assertFalse(handler.getLoadingFailStatus().anyError());
        // Trailing slashes are ignored, so ".../latest//" matches and sets the second digit of the
        // second group.
        handler.onReceivedHttpError(null, request(BASE_URL + "/latest//"), null);
        assertEquals("000-01-00-0", errorCode());
        // The default URL is matched too, and sets the second digit of the third group.
        handler.onReceivedHttpError(null, request(BASE_URL + "/"), null);
        assertEquals("000-01-01-0", errorCode());
    }

    @Test
    public void anEmptyLatestUrlMatchesNothing() {
        UrlRouter router = router();
        assertEquals("", router.getLatestUrl());
        // With no latest URL, the destination falls back to the default site.
        assertEquals(BASE_URL + "/", router.decideDestUrl());
        // "/" would be empty after dropping its slash, yet it still matches nothing, so an empty
        // latest URL is never a match.
        handler.onReceivedHttpError(null, request("/"), null);
        handler.onReceivedSslError(null, null, new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "/"));
        assertFalse(handler.getLoadingFailStatus().anyError());
    }

    @Test
    public void networkErrorsMatchOnlyTheExactUrl() {
        // Built only to give the handler the URLs to match; the router itself is not used.
        router();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // Network errors are not trimmed like HTTP errors, so the doubled slash misses.
        handler.onReceivedError(null, request(BASE_URL + "//"), error);
        assertFalse(handler.getLoadingFailStatus().anyError());
        handler.onReceivedError(null, request(BASE_URL + "/"), error);
        assertEquals("000-00-01-0", errorCode());
    }

    @Test
    public void checkUrlValidRejectsErrorStatuses() throws Exception {
        UrlRouter router = router();
        assertTrue(router.checkUrlValid(BASE_URL + "/"));
        try {
            router.checkUrlValid(BASE_URL + "/missing");
            fail();
        } catch (IOException e) {
            // A failing status is reported as an IOException whose message is the bare status
            // code.
            assertEquals("404", e.getMessage());
        }
    }

    @Test
    public void requestsRecordUndecodableAndFailedAnswers() {
        String key = RuntimeEnvironment.getApplication().getString(com.example.msi.platformforup.R.string.secretkey);
        // The app info JSON can't be decoded as a latest URL, so the call returns "" and sets the
        // third digit.
        assertEquals("", new Requests().fetchLatestUrl(BASE_URL + "/appinfo.json", key, handler));
        assertEquals("001-00-00-0", errorCode());

        // A host under .invalid can't be resolved, which adds the first digit. Digits build up
        // because the handler is reused.
        assertEquals("", new Requests().fetchLatestUrl("http://nonexistent.invalid/update", key, handler));
        assertEquals("101-00-00-0", errorCode());

        // Once the server has stopped, the real endpoint can't be reached, which adds the second
        // digit and gives "111".
        server.stop();
        assertEquals("", new Requests().fetchLatestUrl(BASE_URL + "/update?name=platform_ly", key, handler));
        assertEquals("111-00-00-0", errorCode());
    }
}
