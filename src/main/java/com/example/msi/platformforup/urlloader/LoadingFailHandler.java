/*
 * Turns WebView error callbacks into failure flags and a termination event. Each callback checks
 * whether the failing URL is the router's latest or default URL, records the matching failure type
 * in its LoadingFailStatus, and then posts LOADING_FAIL_AND_TERMINATED with the status's digit
 * code on the default EventBus. The router must be set through setUrlRouter before any callback
 * arrives; UrlRouter's constructor does this. The flags build up over the handler's lifetime, so
 * each code reflects every failure recorded so far.
 */
package com.example.msi.platformforup.urlloader;

import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.example.msi.platformforup.eventbus.webview.LoadingEvent;
import com.example.msi.platformforup.eventbus.webview.LoadingEventTypes;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Records WebView loading failures of the routed URLs
 * and posts a terminating event when one of them occurs.
 */

public class LoadingFailHandler {

    /**
     * Every callback reads URLs through this router, so it must be set before any callback runs.
     */
    private UrlRouter urlRouter;
    private LoadingFailStatus loadingFailStatus = new LoadingFailStatus();

    public void onMessageEvent(LoadingEvent event) {
        LoadingEventTypes eventType = event.getType();
        // Only the eight failure types below set a flag. Every other type, including
        // LOADING_FAIL_AND_TERMINATED, is ignored.
        switch (eventType) {
            case UPDATE_URL_DNS_RESOLVE_FAILED:
            case UPDATE_URL_REQUEST_FAILED:
            case DEFAULT_URL_DNS_RESOLVE_FAIL:
            case DEFAULT_URL_REQUEST_FAIL:
            case LATEST_URL_DECODE_FAIL:
            case LATEST_URL_DNS_RESOLVE_FAIL:
            case LATEST_URL_REQUEST_FAIL:
            case URL_SSL_FAIL:
                loadingFailStatus.setFailureWith(eventType);
                break;
            default:
                break;
        }
    }

    public UrlRouter getUrlRouter() {
        return urlRouter;
    }

    public LoadingFailHandler setUrlRouter(UrlRouter urlRouter) {
        this.urlRouter = urlRouter;
        return this;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        System.out.println("DEBUG: LoadingFailHandler: onReceivedHttpError: request = " + request.getUrl());
        // The URL text, taken literally, followed by any number of trailing slashes.
        boolean isMatchLatestUrl = Pattern.matches("^" + Pattern.quote(urlRouter.getLatestUrl()) + "/*$", request.getUrl().toString());
        // Without this check, an empty latest URL would leave a pattern that matches a URL made
        // only of slashes. With latest URL "U", both "U" and "U//" match, but "U/x" does not.
        isMatchLatestUrl &= !urlRouter.getLatestUrl().isEmpty();
        boolean isMatchDefaultUrl = Pattern.matches("^" + Pattern.quote(urlRouter.getDefaultUrl()) + "/*$", request.getUrl().toString());
        isMatchDefaultUrl &= !urlRouter.getDefaultUrl().isEmpty();

        // The two checks are independent. If the latest and default URLs are equal, both flags are
        // set and the terminated event is posted twice.
        if (isMatchLatestUrl) {
            onMessageEvent(new LoadingEvent(LoadingEventTypes.LATEST_URL_REQUEST_FAIL));
            fireTerminatedFail();
        }
        if (isMatchDefaultUrl) {
            onMessageEvent(new LoadingEvent(LoadingEventTypes.DEFAULT_URL_REQUEST_FAIL));
            fireTerminatedFail();
        }
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        System.out.println("DEBUG: LoadingFailHandler: onReceivedSslError: request = " + error.getUrl());
        boolean latestUrlMatches = Pattern.matches("^" + Pattern.quote(urlRouter.getLatestUrl()) + "/*$", error.getUrl());
        boolean isMatchLatestUrl = !urlRouter.getLatestUrl().isEmpty() && latestUrlMatches;
        boolean defaultUrlMatches = Pattern.matches("^" + Pattern.quote(urlRouter.getDefaultUrl()) + "/*$", error.getUrl());
        boolean isMatchDefaultUrl = !urlRouter.getDefaultUrl().isEmpty() && defaultUrlMatches;
        // This logs the raw pattern results, before the empty-URL guard is applied.
        System.out.println("DEBUG: isMatchLatestUrl = " + latestUrlMatches
                + ", isMatchDefaultUrl = " + defaultUrlMatches);

        // One SSL flag covers both URLs, so the resulting code cannot tell which URL had the SSL
        // failure.
        if (isMatchLatestUrl || isMatchDefaultUrl) {
            onMessageEvent(new LoadingEvent(LoadingEventTypes.URL_SSL_FAIL));
            fireTerminatedFail();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        System.out.println("DEBUG: LoadingFailHandler: onReceivedError: request = " + request.getUrl());
        // Unlike the HTTP and SSL paths, this uses exact string equality, so "U/" does not count
        // as the latest URL "U".
        if (isLatestUrl(request.getUrl().toString())) {
            onMessageEvent(new LoadingEvent(LoadingEventTypes.LATEST_URL_REQUEST_FAIL));
            fireTerminatedFail();
        }
        if (isDefaultUrl(request.getUrl().toString())) {
            onMessageEvent(new LoadingEvent(LoadingEventTypes.DEFAULT_URL_REQUEST_FAIL));
            fireTerminatedFail();
        }
        Log.e("abb", "description:" + error.getDescription() + ", errorCode:" + error.getErrorCode() + ", string:" + error.toString());
    }

    /**
     * Posts the given type directly but does not record it in loadingFailStatus, so the code sent
     * afterwards contains only flags set earlier.
     */
    public void fireTerminatedFail(LoadingEventTypes eventType) {
        EventBus.getDefault().post(new LoadingEvent(eventType));
        fireTerminatedFail();
    }

    public void fireTerminatedFail() {
        // If no flag is set yet, this blocks the calling thread for up to about 2 seconds. Inside
        // the callbacks a flag has just been set, so the first check after 100 ms succeeds.
        String coordinatedError = loadingFailStatus.errorCoordinator();
        EventBus.getDefault().post(new LoadingEvent(LoadingEventTypes.LOADING_FAIL_AND_TERMINATED, coordinatedError));
    }

    public LoadingFailStatus getLoadingFailStatus() {
        return loadingFailStatus;
    }

    /**
     * The URL must be non-empty and exactly equal; unlike the regex paths, trailing slashes are
     * not tolerated.
     */
    private boolean isLatestUrl(String url) {
        return !urlRouter.getLatestUrl().isEmpty() && urlRouter.getLatestUrl().equals(url);
    }

    private boolean isDefaultUrl(String url) {
        return !urlRouter.getDefaultUrl().isEmpty() && urlRouter.getDefaultUrl().equals(url);
    }

}
