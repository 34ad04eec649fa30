/*
 * Hosts the app's web page in a WebView and checks for an app update when it starts. onCreate
 * wires the views, registers with EventBus, exposes three JavaScript bridges and sends WebView
 * errors to a LoadingFailHandler. On background threads it then picks a URL through UrlRouter,
 * checks it and loads it on the UI thread, and it fetches the cloud app info to offer an update. A
 * LOADING_FAIL_AND_TERMINATED event starts a self-diagnosis whose error code and message appear as
 * a toast. An installer event restarts the app after success, or offers a forced update again
 * otherwise.
 */
package com.example.msi.platformforup;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.example.msi.platformforup.eventbus.webview.ApkInstallerEvent;
import com.example.msi.platformforup.eventbus.webview.LoadingEvent;
import com.example.msi.platformforup.eventbus.webview.LoadingEventTypes;
import com.example.msi.platformforup.jsinterface.AndroidToJs;
import com.example.msi.platformforup.jsinterface.AppStorage;
import com.example.msi.platformforup.jsinterface.UserUuidManger;
import com.example.msi.platformforup.selfdebug.SelfDebugException;
import com.example.msi.platformforup.selfdebug.SelfDebugExceptionCode;
import com.example.msi.platformforup.selfdebug.SelfDebugTask;
import com.example.msi.platformforup.tools.ThreadManager;
import com.example.msi.platformforup.updater.ApkDownloader;
import com.example.msi.platformforup.updater.gson.VersionInfo;
import com.example.msi.platformforup.urlloader.LoadingFailHandler;
import com.example.msi.platformforup.urlloader.UrlRouter;

import java.io.IOException;
import java.net.UnknownHostException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    public String appName;
    public VpSwipeRefreshLayout refreshLayout;
    private WebView webView;
    private CircleProgress circleProgress;
    private LoadingFailHandler loadingFailHandler;
    private UrlRouter urlRouter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appName = getString(R.string.app_name);
        refreshLayout = findViewById(R.id.refresh_layout);
        webView = findViewById(R.id.web_view);
        circleProgress = new CircleProgress(findViewById(R.id.circle_progress));
        // Registering lets the @Subscribe method below receive LoadingEvents; onDestroy releases
        // this registration.
        EventBus.getDefault().register(this);

        // 下拉刷新
        refreshLayout.setOnRefreshListener(() -> webView.reload());

        // JavaScript must be enabled for the page to call the bridges added next; the second
        // argument is the global name under which the page reaches each one.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AndroidToJs(this), "AndroidToJs");
        webView.addJavascriptInterface(new AppStorage(this), "AppStorage");
        webView.addJavascriptInterface(UserUuidManger.getInstance(this), "UserUuidManger");
        // Each callback reads the loadingFailHandler field only when the WebView calls it. The
        // field is assigned further down, and no page starts loading until checkAndLoadUrl runs
        // after that assignment.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                loadingFailHandler.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                loadingFailHandler.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                loadingFailHandler.onReceivedError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The WebView reports progress as 0 to 100 and the label is built from it: 60
                // becomes "60%".
                circleProgress.updateProgress(newProgress, newProgress + "%");
            }
        });

        // 最新网址，否则默认网址
        loadingFailHandler = new LoadingFailHandler();
        // UrlRouter shares the same LoadingFailHandler, so failures from URL routing and from the
        // WebView callbacks are reported to one handler.
        urlRouter = new UrlRouter(this, loadingFailHandler);
        String destUrl = urlRouter.decideDestUrl();
        // The URL is chosen here on the main thread, but checkUrlValid does network I/O, so the
        // check and load run on a worker from ThreadManager.
        ThreadManager.getInstance().executeRunnable(() -> checkAndLoadUrl(destUrl), "LoadUrlTask");

        // 检查更新
        ThreadManager.getInstance().executeRunnable(() -> fetchCloudAppInfo(getString(R.string.cloudAppInfoURL),
                () -> runOnUiThread(this::offerUpdate), () -> { }), "FetchCloudAppInfoTask");
    }

    /**
     * Runs on a worker thread. If the URL checks out, starting the progress circle and calling
     * loadUrl are posted to the UI thread, because WebView calls belong there. If checkUrlValid
     * returns false, the method returns without loading and without reporting anything. If an
     * exception is thrown, it becomes a LoadingEvent type, and the handler is told the load has
     * ended.
     */
    private void checkAndLoadUrl(String destUrl) {
        // This only chooses which failure type is reported. For example, a DNS failure on the
        // latest URL gives LATEST_URL_DNS_RESOLVE_FAIL, and the same failure on the default URL
        // gives DEFAULT_URL_DNS_RESOLVE_FAIL.
        boolean isLatestUrl = destUrl.equals(urlRouter.getLatestUrl());
        LoadingEventTypes failure;
        try {
            if (urlRouter.checkUrlValid(destUrl)) {
                runOnUiThread(() -> {
                    circleProgress.start("0%");
                    webView.loadUrl(destUrl);
                });
            }
            return;
        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so it must be caught first.
            // Otherwise a DNS failure would be reported as an ordinary request failure.
            failure = isLatestUrl ? LoadingEventTypes.LATEST_URL_DNS_RESOLVE_FAIL : LoadingEventTypes.DEFAULT_URL_DNS_RESOLVE_FAIL;
        } catch (IOException e) {
            failure = isLatestUrl ? LoadingEventTypes.LATEST_URL_REQUEST_FAIL : LoadingEventTypes.DEFAULT_URL_REQUEST_FAIL;
        }
        // The failure is given to the handler first, and only then is the terminating fail fired.
        loadingFailHandler.onMessageEvent(new LoadingEvent(failure));
        loadingFailHandler.fireTerminatedFail();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread. The diagnosis makes network requests,
     * so it is moved to a worker. The event's params carry the error code that starts the toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoadingEvent event) {
        if (event.getType() == LoadingEventTypes.LOADING_FAIL_AND_TERMINATED) {
            ThreadManager.getInstance().executeRunnable(() -> showDiagnosis(event.getParams()), "SelfDebugTask");
        }
    }

    // 自我诊断，显示错误码与原因
    private void showDiagnosis(String errorCode) {
        // Starts with the UNKNOWN message. It is replaced only when SelfDebugTask.run throws a
        // SelfDebugException; if the run completes, the UNKNOWN text stays.
        String message = SelfDebugException.errorMessage(SelfDebugExceptionCode.UNKNOWN);
        try {
            new SelfDebugTask(this, getString(R.string.AliUrl), getString(R.string.updateURL),
                    getString(R.string.thirdpartUrl)).run();
        } catch (SelfDebugException e) {
            message = e.errorMessage();
        }
        // The toast text is the error code, one space, then the message. The tests expect, for
        // example, "010-00-01-0 " followed by the network message.
        String text = errorCode + " " + message;
        // The diagnosis runs on a worker thread, so the toast is posted to the UI thread.
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_LONG).show());
    }

    /**
     * Runs on the UI thread, both when posted after the cloud fetch and when called from the
     * installer event. Nothing happens unless the cloud's latest version code is strictly greater
     * than the installed one. The APK URL comes from the package whose name matches the
     * MainApplicationIDPath string. The download starts on a worker only after the EULA dialog's
     * callback runs.
     */
    private void offerUpdate() {
        VersionInfo versionInfo = getCloudAppInfo().getAndroid().getVersionInfo();
        if (versionInfo.getLatestVersionCode() > getVersionCode()) {
            String apkUrl = versionInfo.selectPackageByName(getString(R.string.MainApplicationIDPath)).getUrl();
            showEulaDialog(() -> ThreadManager.getInstance().executeRunnable(
                    new ApkDownloader(this, apkUrl), ApkDownloader.TAG));
        }
    }

    /**
     * INSTALLATION_SUCCEEDED schedules a restart with restartAppAfter(1); the tests show
     * restartAppAfter(5) sets an alarm about 5 seconds ahead. Every other type offers the update
     * again, but only when the cloud info marks it as forced. A cancelled or failed install of a
     * forced update therefore shows the dialog again.
     */
    public void onMessageEvent(ApkInstallerEvent event) {
        switch (event.getType()) {
            case INSTALLATION_SUCCEEDED:
                restartAppAfter(1);
                break;
            default:
                if (getCloudAppInfo().getAndroid().getVersionInfo().isForceUpdate()) {
                    offerUpdate();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops the bus from delivering events to an activity
        // being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
