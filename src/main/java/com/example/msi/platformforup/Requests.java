/*
 * Performs the app's blocking HTTP calls with OkHttp. One fetches JSON update info and parses it
 * with Gson into a CloudAppInfo kept for the caller. The other fetches an RSA-encrypted,
 * Base64-encoded URL and decrypts it with a given public key. Both run on the calling thread and
 * report trouble through callbacks or LoadingFailHandler events instead of exceptions.
 * fetchLatestUrl returns an empty string whenever it cannot produce a URL.
 */
package com.example.msi.platformforup;

import android.os.Build;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.example.msi.platformforup.eventbus.webview.LoadingEvent;
import com.example.msi.platformforup.eventbus.webview.LoadingEventTypes;
import com.example.msi.platformforup.updater.gson.CloudAppInfo;
import com.example.msi.platformforup.urlloader.LoadingFailHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class Requests {
    /**
     * 版本号检测
     */
    private CloudAppInfo cloudAppInfo;
    /**
     * Stays null until fetchCloudAppInfo succeeds, and keeps its last value through later
     * failures.
     */
    public CloudAppInfo getCloudAppInfo(){ return cloudAppInfo; }

    public void fetchCloudAppInfo(String url, Runnable runnableIfSuccess, Runnable runnableIfFailed) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2000, TimeUnit.MILLISECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url).build();
        Call call = okHttpClient.newCall(request);
        Response response = null;
        try {
            // execute() blocks the calling thread. On the main thread without a permissive
            // StrictMode policy, Android throws NetworkOnMainThreadException, which the last catch
            // turns into the failure callback.
            response = call.execute();
            ResponseBody responseBody = response.body();
            // A missing body and an empty body both count as failure.
            if (responseBody == null || responseBody.charStream() == null) {
                runnableIfFailed.run();
                return;
            }

            String responseStr = responseBody.string();
            if (responseStr == null || responseStr.length() == 0) {
                runnableIfFailed.run();
                return;
            }

            // A body Gson cannot parse throws and reaches the generic catch. A JSON null text
            // yields a null cloudAppInfo but still runs the success callback. If runnableIfSuccess
            // itself throws, the catch below runs runnableIfFailed too.
            this.cloudAppInfo = parseCloudAppInfo(responseStr);
            runnableIfSuccess.run();

        }catch (UnknownHostException e){
            e.printStackTrace();
            runnableIfFailed.run();

        }
        catch (IOException e) {
            e.printStackTrace();
            runnableIfFailed.run();
        }catch (Exception e) {
            e.printStackTrace();
            runnableIfFailed.run();
        }
    }

    public String fetchLatestUrl(String url, String publicKey, LoadingFailHandler handler) {
        // Permits network access on whatever thread calls this, so the blocking call below does
        // not throw on the main thread. The policy stays in place for that thread afterward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(2000, TimeUnit.MILLISECONDS)
                .build();

        Request request = new Request.Builder().url(url).build();

        try {
            ResponseBody responseBody =  okHttpClient.newCall(request).execute().body();
            if (responseBody == null || responseBody.charStream() == null) {
                return "";
            }
            String s = responseBody.string();
            if (s != null && !s.isEmpty()) {
                return decode(s, publicKey, handler);
            } else {
                return "";
            }
        } catch (UnknownHostException e) {
            // DNS failure and other I/O failure map to different event types, so the handler can
            // tell them apart. decode reports its own failures.
            handler.onMessageEvent(new LoadingEvent(LoadingEventTypes.UPDATE_URL_DNS_RESOLVE_FAILED));
            return "";
        } catch (IOException e) {
            handler.onMessageEvent(new LoadingEvent(LoadingEventTypes.UPDATE_URL_REQUEST_FAILED));
            return "";
        }catch (Exception e) {
            // Any other exception is only logged, so the caller gets an empty string and no event.
            e.printStackTrace();
        }
        return "";
    }

    private String decode(String encryptedData, String publicKey, LoadingFailHandler handler) {
        try{
            // The public key string is Base64 of an X.509-encoded key. The response is Base64 of
            // the ciphertext and is trimmed first, so a trailing newline does not break the
            // decoding.
            KeyFactory keyFactory = KeyFactory.getInstance("rsa");
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generatePublic(
                            new X509EncodedKeySpec(
                                    Base64.decode(publicKey, Base64.DEFAULT))), new SecureRandom());
            Log.i("test", "heere !!");
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedData.trim(),
                    Base64.DEFAULT));
            return new String(decryptedBytes, "UTF8");

        } catch (Exception e) {
            // Any failure here, from a bad key, bad Base64 or wrong padding, sends
            // LATEST_URL_DECODE_FAIL and yields an empty string.
            handler.onMessageEvent(new LoadingEvent(LoadingEventTypes.LATEST_URL_DECODE_FAIL));
            return "";
        }
    }

    // 解析CloudAppInfo
    private CloudAppInfo parseCloudAppInfo(String responseStr) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(responseStr, CloudAppInfo.class);
    }

}
