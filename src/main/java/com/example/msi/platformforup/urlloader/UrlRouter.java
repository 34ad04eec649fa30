/*
 * Determines the WebView's destination URL. At construction it links itself and a
 * LoadingFailHandler in both directions, reads the default URL from a string resource and obtains
 * the latest URL from Requests.fetchLatestUrl, passing the handler along. decideDestUrl prefers
 * the latest URL whenever it is non-empty. checkUrlValid separately probes a URL over HTTP with
 * OkHttp.
 */
package com.example.msi.platformforup.urlloader;

import android.content.Context;
import android.util.Log;

import com.example.msi.platformforup.R;
import com.example.msi.platformforup.Requests;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Provides the destination URL for the WebView:
 * the latest URL from the server response if there is one, otherwise the default one.
 */

public class UrlRouter {

    private String defaultUrl;
    private String latestUrl;
    private LoadingFailHandler loadingFailHandler;

    public UrlRouter(Context context, LoadingFailHandler loadingFailHandler) {
        // The handler field has to be assigned before fetchLatestUrl, which passes it on to
        // Requests. The handler must be non-null, since it is dereferenced on the next line.
        setLoadingFailHandler(loadingFailHandler);
        // don't forget to set urlRouter back to loadingFailHandler
        loadingFailHandler.setUrlRouter(this);
        defaultUrl = fetchDefaultUrl(context);
        latestUrl = fetchLatestUrl(context);
    }

    public String decideDestUrl() {
        // A null or empty latest URL falls back to the default URL. For example, a latest URL of
        // "" returns the default.
        String destUrl = null != latestUrl && !latestUrl.isEmpty() ?
                latestUrl : defaultUrl;
        Log.d("destUrl: ", destUrl);
        return destUrl;
    }

    /**
     * Status codes 100–399 return true. A 4xx or 5xx response throws IOException with the code as
     * its message; for 404, 404/100 = 4 > 3. That exception, along with unknown-host, other I/O
     * errors and IllegalArgumentException (for example a malformed URL), is rethrown. Any other
     * exception returns false.
     */
    public boolean checkUrlValid(String urlString) throws IOException {
        //设置超时间为2秒
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2000, TimeUnit.MILLISECONDS)
                .build();
        try {
            Response resp = client.newCall(new Request.Builder().url(urlString).build()).execute();
            resp.close();
            if (resp.code() / 100 > 3) {
                throw new IOException("" + resp.code());
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getLatestUrl() {
        return latestUrl;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setLoadingFailHandler(LoadingFailHandler loadingFailHandler) {
        this.loadingFailHandler = loadingFailHandler;
    }

    // fetch default destination URL from string resources
    private String fetchDefaultUrl(Context context) {
        return context.getString(R.string.AliUrl, "");
    }

    // fetch latest destination URL from the server
    private String fetchLatestUrl(Context context) {
        String apiUrl = buildApiUrl(context);
        String secretkey = context.getString(R.string.secretkey);

        // Failures while fetching are reported through the handler handed on here.
        return new Requests().fetchLatestUrl(apiUrl, secretkey, loadingFailHandler);
    }

    private String buildApiUrl(Context context) {
        String name = context.getString(R.string.name);
        // With updateURL "U" and name "N", this builds "U?name=N". The name is inserted as is,
        // without encoding.
        return String.format("%s?name=%s", context.getString(R.string.updateURL), name);
    }
}
