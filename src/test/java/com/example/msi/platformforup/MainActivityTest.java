/*
 * Exercises MainActivity end to end under Robolectric against the local server. The tests cover
 * which URL is loaded, the progress circle, the diagnosis toasts for load failures, the update
 * dialog through download, install and restart, the JavaScript bridges, pull-to-refresh, and the
 * restart and delay helpers. Background work is awaited with waitFor, which pumps the main looper.
 * WebView and WebChromeClient callbacks are called directly on the shadows rather than through a
 * real page load.
 */
package com.example.msi.platformforup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.msi.platformforup.eventbus.webview.ApkInstallerEvent;
import com.example.msi.platformforup.eventbus.webview.ApkInstallerEventTypes;
import com.example.msi.platformforup.jsinterface.AndroidToJs;
import com.example.msi.platformforup.jsinterface.AppStorage;
import com.example.msi.platformforup.jsinterface.UserUuidManger;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

    private MainActivity activity;

    /**
     * The last URL passed to loadUrl on the shadow WebView, or null if loadUrl was never called.
     */
    private String loadedUrl() {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheLatestUrlAndShowsItsProgress() throws Exception {
        // Registers a latest URL for the name "platform_ly" on the server, so UrlRouter picks it
        // over the default.
        server.setLatestUrl("platform_ly", BASE_URL + "/latest/");
        activity = startMain();
        assertTrue(waitFor(() -> loadedUrl() != null));
        assertEquals(BASE_URL + "/latest/", loadedUrl());

        View circle = activity.findViewById(R.id.circle_progress);
        TextView status = activity.findViewById(R.id.status_text_view);
        assertEquals(View.VISIBLE, circle.getVisibility());
        // Calls the chrome client as the WebView would. The label follows the progress number, and
        // at 100 the circle is hidden.
        shadowOf(webView(activity)).getWebChromeClient().onProgressChanged(webView(activity), 60);
        assertEquals("60%", status.getText().toString());
        shadowOf(webView(activity)).getWebChromeClient().onProgressChanged(webView(activity), 100);
        assertEquals(View.GONE, circle.getVisibility());
    }

    @Test
    public void loadsTheDefaultUrlWithoutALatestOne() throws Exception {
        activity = startMain();
        assertTrue(waitFor(() -> loadedUrl() != null));
        // With no latest URL registered, the default URL is the server's root.
        assertEquals(BASE_URL + "/", loadedUrl());
    }

    @Test
    public void reportsTheErrorCodeAndDiagnosisWhenNothingLoads() throws Exception {
        // The server is stopped before the activity starts, so the update check, the URL check and
        // the diagnosis requests all fail.
        server.stop();
        activity = startMain();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        // update server request failed, default URL request failed; nothing answers a ping
        assertEquals("010-00-01-0 网络异常，请检查您的网络", ShadowToast.getTextOfLatestToast());
        // loadUrl is never reached because checkAndLoadUrl fails before it.
        assertNull(loadedUrl());
    }

    @Test
    public void reportsAnUnreachableLatestUrl() throws Exception {
        // The latest URL points at port 18081 instead of the server's port. The expected code
        // differs from the default-URL failure above because isLatestUrl selects the LATEST_URL
        // failure types.
        server.setLatestUrl("platform_ly", "http://localhost:18081/");
        activity = startMain();
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("000-01-00-0 联系客服。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportsWebViewErrorsOfTheLoadedUrl() throws Exception {
        activity = startMain();
        WebView webView = webView(activity);
        assertTrue(waitFor(() -> loadedUrl() != null));
        // A null SslErrorHandler is passed because the test only checks what is reported through
        // LoadingFailHandler.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, null,
                new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, BASE_URL + "/"));
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("000-00-00-1 联系客服。", ShadowToast.getTextOfLatestToast());

        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request(BASE_URL + "/"),
                new WebResourceResponse("text/html", "UTF-8", 500, "Server Error", null, null));
        // The first toast's text is already set, so the second error is awaited by counting toasts
        // instead.
        assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));
        assertEquals("000-00-01-1 联系客服。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsAndInstallsTheUpdateThenRestarts() throws Exception {
        activity = startMain();
        // The server's app info has a newer version code than the installed app, so offerUpdate
        // shows the dialog without any further action.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.2.0", shadowOf(dialog).getTitle());
        assertEquals("修复已知问题\n提升页面加载速度\n", shadowOf(dialog).getMessage());
        assertEquals("以后再说", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals("立即更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // Confirming runs ApkDownloader on a worker, which queues one DownloadManager request for
        // the server's APK, saved into the app's external files directory.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(waitFor(() -> shadowOf(downloads).getRequestCount() == 1));
        DownloadManager.Request download = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse(BASE_URL + "/Update.apk"), shadowOf(download).getUri());
        File apk = new File(activity.getExternalFilesDir(""), "Update.apk");
        assertEquals(Uri.fromFile(apk), shadowOf(download).getDestination());

        // DownloadManager's part: it fetches the file and broadcasts the completion
        File served = File.createTempFile("served", ".apk");
        Files.write(served.toPath(), new byte[] {1, 2, 3});
        server.setApk(served);
        try (InputStream in = new URL(shadowOf(download).getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath());
        }
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.intent.getAction());
        // The install intent points at a FileProvider content URI instead of a file URI and grants
        // read permission, so the installer can open the APK.
        assertEquals("content://com.example.msi.platformforup.fileProvider/apks/Update.apk",
                install.intent.getData().toString());
        assertTrue((install.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A RESULT_OK install result should end with a restart, checked here as an alarm having
        // been scheduled.
        activity.onActivityResult(install.requestCode, Activity.RESULT_OK, null);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void showsAForcedUpdateAgainWhenTheInstallationIsCancelledOrFails() throws Exception {
        // Uses the server's usual app info file with forceUpdate switched to true.
        server.setAppInfoJson(new String(Files.readAllBytes(new File("stubs/server/appinfo.json").toPath()), "UTF-8")
                .replace("\"forceUpdate\": false", "\"forceUpdate\": true"));
        activity = startMain();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // A forced update hides the negative button, so the dialog cannot be dismissed.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // Each non-success installer event goes to the default branch and calls offerUpdate again.
        // One dialog at start plus two repeats gives the three dialogs asserted below.
        activity.onMessageEvent(new ApkInstallerEvent(ApkInstallerEventTypes.INSTALLATION_CANCLED));
        activity.onMessageEvent(new ApkInstallerEvent(ApkInstallerEventTypes.INSTALLATION_FAILED));
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void androidToJsOpensTheBrowserAndShares() {
        activity = startMain();
        // The bridges are read back from the shadow by the names onCreate registered them under.
        AndroidToJs androidToJs = (AndroidToJs) shadowOf(webView(activity)).getJavascriptInterface("AndroidToJs");

        androidToJs.dafacloud("https://example.org/page");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/page", browser.getDataString());

        // The JSON has the title and url fields of ShareLinkParameter. The shared text is a
        // prefix, the title and the url, wrapped in a chooser intent under EXTRA_INTENT.
        androidToJs.shareLink("{\"title\":\"活动\",\"url\":\"https://example.org/a\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("PlatformForUp - 活动 https://example.org/a", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void appStorageKeepsItemsInThePreferences() {
        activity = startMain();
        AppStorage storage = (AppStorage) shadowOf(webView(activity)).getJavascriptInterface("AppStorage");
        // setItem takes a JSON object with key and value, as in PerferencesParameter, while
        // getItem and removeItem take the bare key. A removed key reads back as null.
        storage.setItem("{\"key\":\"token\",\"value\":\"abc\"}");
        assertEquals("abc", storage.getItem("token"));
        storage.removeItem("token");
        assertNull(storage.getItem("token"));
    }

    @Test
    public void userUuidStaysTheSameAfterARestart() {
        activity = startMain();
        String uuid = ((UserUuidManger) shadowOf(webView(activity)).getJavascriptInterface("UserUuidManger")).getUUID();
        // The pattern requires lowercase hex in 8-4-4-4-12 groups, with a 4 at the start of the
        // third group, which is the version-4 UUID form.
        assertTrue(uuid.matches("[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}"));

        // Clearing the singletons means the second read cannot come from the first instance in
        // memory; it must come from what was stored.
        newProcess();
        activity = startMain();
        assertEquals(uuid, ((UserUuidManger) shadowOf(webView(activity)).getJavascriptInterface("UserUuidManger")).getUUID());
    }

    /**
     * A drag of 250 pixels down (from y 50 to y 300) over 20 ms, all sharing one down time, sent
     * straight to the refresh layout.
     */
    private void pull() {
        long now = SystemClock.uptimeMillis();
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 300, 0));
        activity.refreshLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    @Test
    public void pullingDownAtTheTopReloadsUnlessScrolledOrTurnedOff() {
        activity = startMain();
        WebView webView = webView(activity);
        AndroidToJs androidToJs = (AndroidToJs) shadowOf(webView).getJavascriptInterface("AndroidToJs");
        pull();
        // A pull at the top of the page calls webView.reload through the refresh listener.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // Once the page is scrolled down 500 pixels, the same pull no longer reloads, so the count
        // stays 1.
        webView.scrollTo(0, 500);
        pull();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        webView.scrollTo(0, 0);
        androidToJs.pulltoRefreshEnable("false");
        // After "false", the value "yes" does not switch pull-to-refresh back on. Only "true"
        // does, as the count going from 1 to 2 shows.
        androidToJs.pulltoRefreshEnable("yes");
        pull();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        androidToJs.pulltoRefreshEnable("true");
        pull();
        assertEquals(2, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void restartsTheAppLaterAndRunsDelayedTasks() {
        activity = startMain();
        long now = System.currentTimeMillis();
        // The argument counts seconds: 5 gives an RTC_WAKEUP alarm between 5000 and 6000 ms from
        // now that opens WelcomeActivity.
        activity.restartAppAfter(5);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= now + 5000 && alarm.triggerAtTime < now + 6000);
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        AtomicBoolean ran = new AtomicBoolean();
        activity.delayToDo(() -> ran.set(true), 3000);
        // delayToDo counts milliseconds on the main looper. At 2900 ms the task has not run, and
        // it runs once 100 ms more pass, reaching 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(ran.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(ran.get());
    }
}
