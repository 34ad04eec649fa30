/*
 * Diagnoses connectivity in a fixed order and stops at the first failure with a SelfDebugException
 * whose code names that step. It checks airplane mode, then a connected Wi-Fi or mobile network,
 * then reachability of any of three URLs, then reachability of either server URL. The ISP step
 * stores a result for each URL in fields that the server step reads, so checkServerConnection
 * relies on checkIspConnection running first. Each probe opens a TCP socket with a one-second
 * timeout, so run blocks on network I/O. isSuccess turns true only after a full pass.
 */
package com.example.msi.platformforup.selfdebug;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class SelfDebugTask {

    public static final String TAG = "SelfDebugTask";


    private String thirdpartUrl;
    private String serverDefaultUrl;
    private String serverUpdateUrl;
    /**
     * Set only at the end of a pass in which every check succeeded.
     */
    private Boolean hasSuccess = false;

    private Context context = null;

    private boolean isServerDefaultUrlFine = false;
    private boolean isServerUpdateUrlFine = false;
    private boolean isThirdpartUrlFine = false;

    public SelfDebugTask(Context context, String serverDefaultUrl, String serverUpdateUrl, String thirdpartUrl) {
        this.context = context;
        this.serverDefaultUrl = serverDefaultUrl;
        this.serverUpdateUrl = serverUpdateUrl;
        this.thirdpartUrl = thirdpartUrl;
    }




    public boolean isSuccess() {
        return hasSuccess;
    }


    public void run() throws SelfDebugException  {

        try {
            checkAirplaneMode();
            checkNetworkSetting();
            checkIspConnection();
            checkServerConnection();
            hasSuccess = true;
        } catch (SelfDebugException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new SelfDebugException(SelfDebugExceptionCode.UNKNOWN, exception);
        }
    }

    private void checkAirplaneMode() throws SelfDebugException {
        if (!isAirplaneModeOff()) {
            throw new SelfDebugException(SelfDebugExceptionCode.DEBUG_AIRPLANE_MODE_FAIL);
        }
    }

    private boolean isAirplaneModeOff() {
        // Reads the global airplane setting and treats a missing value as 0, which counts as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 0;
    }

    private void checkNetworkSetting() throws SelfDebugException {
        if (!isNetworkEnabled()) {
            throw new SelfDebugException(SelfDebugExceptionCode.DEBUG_NETWORK_SETTING_FAIL);
        }
    }

    private boolean isNetworkEnabled() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A missing NetworkInfo for a type counts as not connected; either connected type is
        // enough to pass.
        boolean haveWifiNetwork = wifiInfo == null ? false: wifiInfo.isConnected();
        boolean haveMobileNetwork = mobileInfo == null ? false: mobileInfo.isConnected();
        return haveWifiNetwork || haveMobileNetwork;
    }

    private void checkIspConnection() throws SelfDebugException {
        // All three URLs are probed without short-circuiting because checkServerConnection later
        // reads the two server flags.
        isServerDefaultUrlFine = ping(serverDefaultUrl);
        isServerUpdateUrlFine = ping(serverUpdateUrl);
        isThirdpartUrlFine = ping(thirdpartUrl);

        // Fails only when none of the three URLs answers. If both servers are down but the
        // third-party URL is up, this step passes and the next step reports a server failure.
        if (!isServerDefaultUrlFine && !isServerUpdateUrlFine && !isThirdpartUrlFine) {
            throw new SelfDebugException(SelfDebugExceptionCode.DEBUG_ISP_CONNECTION_FAIL);
        }
    }

    private void checkServerConnection() throws SelfDebugException {
        // The third-party result is ignored here; at least one of the two server URLs must have
        // connected.
        if (!isServerDefaultUrlFine && !isServerUpdateUrlFine) {
            throw new SelfDebugException(SelfDebugExceptionCode.DEBUG_SERVER_CONNECTION_FAIL);
        }
    }

    private boolean ping(String urlString) {
        try {
            URL url = new URL(urlString);
            String host = url.getHost();
            // getPort returns -1 when the URL has no explicit port, so the scheme default is used
            // instead: 443 for an https URL, 80 for http.
            int port = url.getPort() > 0 ? url.getPort() : url.getDefaultPort();

            Socket socket = new Socket();
            // A refused or timed-out connect throws an IOException, and so does a malformed URL
            // string; both are caught below, so any failure simply counts as unreachable.
            socket.connect(new InetSocketAddress(host, port), (int) TimeUnit.SECONDS.toMillis(1));

            if (socket.isConnected()) {
                socket.close();
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

}
