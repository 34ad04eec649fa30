/*
 * Tracks a WebView's navigation into and out of one host:port and, once it has left, clears the
 * back history until no entry points there. Each page visit goes through visitTo, which moves
 * NORMAL to VISITING_SPECIFIC_HOST on entering the host, then to EXITED_SPECIFIC_HOST on leaving
 * it, and back to NORMAL once the history is free of it. A repeat of the last URL changes nothing.
 */
package com.example.msi.platformforup.tools;

import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.net.URL;

public class WebviewGoBackController {
    private WebView webview;
    private String specificHost;
    private VisitState state = VisitState.NORMAL;
    private VisitState tmpState;

    //store the latest page that stampa visited
    private String latestUrlVisited = "";

    public WebviewGoBackController(WebView webview, URL localhostUrl) {
        this.webview = webview;
        this.specificHost =
                String.format(
                        "%s:%s",
                        localhostUrl.getHost(),
                        localhostUrl.getPort());
    }


    public VisitState visitTo(String url) {
        tmpState = state;
        switch (state) {
            case NORMAL:
                if (checkUrlReLoaded(url)) {
                    return state;
                }
                state = url.contains(specificHost) ? VisitState.VISITING_SPECIFIC_HOST : state;
                break;
            case VISITING_SPECIFIC_HOST:
                if (!checkUrlReLoaded(url)) {
                    state = url.contains(specificHost) ? VisitState.VISITING_SPECIFIC_HOST : VisitState.EXITED_SPECIFIC_HOST;
                }else{
                    return state;
                }
                break;
            // This branch skips checkUrlReLoaded, so the URL is not recorded; if any history entry
            // still matches, the state stays here and the history is cleared again on the next
            // visit.
            case EXITED_SPECIFIC_HOST:
                webview.clearHistory();
                state = hasSpecificHistoriesRemoved() ? VisitState.NORMAL : state;
                break;
        }
        return state;
    }

    private boolean hasSpecificHistoriesRemoved() {
        boolean specificHostRemoved = true;
        WebBackForwardList webBackForwardList = webview.copyBackForwardList();
        int i = 0;
        while (i < webBackForwardList.getSize()) {
            if (webBackForwardList.getItemAtIndex(i).getUrl().contains(specificHost)) {
                specificHostRemoved = false;
                break;
            }
            i++;
        }
        return specificHostRemoved;
    }

    /**
     * Compares exactly with the previous URL and then stores the new one; because the field starts
     * as an empty string, the first real URL never counts as a reload.
     */
    private boolean checkUrlReLoaded(String url) {
        boolean reloaded = false;
        if (this.latestUrlVisited.equals(url)) {
            reloaded = true;
        }
        this.latestUrlVisited = url;
        return reloaded;
    }

}
