/*
 * Bridge methods that page scripts can call through @JavascriptInterface, acting on the
 * MainActivity this object holds. One opens a URL in an external browser, one shares a link
 * through the system chooser, and one turns pull-to-refresh on or off. They read the activity's
 * appName and refreshLayout, so those must be set before scripts call in.
 */
package com.example.msi.platformforup.jsinterface;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.webkit.JavascriptInterface;

import com.example.msi.platformforup.MainActivity;
import com.google.gson.GsonBuilder;

public class AndroidToJs {

    private MainActivity mainActivity;

    public AndroidToJs(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    // 只是这个方法名字，会被js调用
    @JavascriptInterface
    public void dafacloud(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Clearing the component and the selector leaves the intent implicit, so the system
        // resolves it by action, data and the browsable category.
        intent.setComponent(null);
        intent.setSelector(null);
        mainActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void shareLink(String parameterJsonString) {
        // The JSON must carry the title and url fields that ShareLinkParameter exposes. Parsing
        // happens on the calling thread, and the chooser is posted to the UI thread. For example,
        // appName A, title T and url U give the shared text "A - T U".
        ShareLinkParameter parameter = new GsonBuilder().create().fromJson(parameterJsonString, ShareLinkParameter.class);

        mainActivity.runOnUiThread(() -> {
            String title = String.format("%s - %s", mainActivity.appName, parameter.getTitle());

            String content = String.format("%s %s", title, parameter.getUrl());

            ShareCompat.IntentBuilder.from(mainActivity)
                    .setType("text/plain")
                    .setChooserTitle("分享到：")
                    .setText(content)
                    .startChooser();
        });

    }

    /*
    * 启用/禁止下拉刷新
    * */
    @JavascriptInterface
    public void pulltoRefreshEnable(String flag) {
        // Any value other than exactly "true" or "false" is ignored and leaves the current setting
        // in place.
        if (!"true".equals(flag) && !"false".equals(flag)) {
            return;
        }

        mainActivity.refreshLayout.setEnableRefresh("true".equals(flag));
        mainActivity.runOnUiThread(() -> {
            mainActivity.refreshLayout.setEnableRefresh("true".equals(flag));
        });

    }
}
