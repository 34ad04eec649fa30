/*
 * Runs SelfDebugTask against reachable and unreachable URLs and with networking switched off, and
 * checks which SelfDebugExceptionCode each failure reports. Each failing case goes through
 * assertFailsWith, which passes only if run() throws a SelfDebugException carrying the expected
 * code.
 */
package com.example.msi.platformforup.selfdebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.example.msi.platformforup.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SelfDebugTaskTest extends AppTestBase {

    /**
     * Serves as the unreachable server: every case that uses it expects requests to it to fail.
     */
    private static final String DOWN = "http://localhost:18081/";
    private final Application app = RuntimeEnvironment.getApplication();

    private void assertFailsWith(SelfDebugExceptionCode code, String defaultUrl, String updateUrl, String thirdpartUrl) {
        try {
            new SelfDebugTask(app, defaultUrl, updateUrl, thirdpartUrl).run();
            // Reached only if run() returned without throwing, which counts as a failed test here.
            fail();
        } catch (SelfDebugException e) {
            assertEquals(code, e.getSelfDebugExceptionCode());
        }
    }

    @Test
    public void findsUnreachableServers() throws Exception {
        // With all three URLs down the task blames the ISP connection. With only the third URL up
        // it blames the server instead.
        assertFailsWith(SelfDebugExceptionCode.DEBUG_ISP_CONNECTION_FAIL, DOWN, DOWN, DOWN);
        assertFailsWith(SelfDebugExceptionCode.DEBUG_SERVER_CONNECTION_FAIL, DOWN, DOWN, BASE_URL);
        // A reachable update URL is enough for success, even with the default and third URLs down.
        SelfDebugTask task = new SelfDebugTask(app, DOWN, BASE_URL + "/update", DOWN);
        task.run();
        assertTrue(task.isSuccess());
    }

    @Test
    public void findsAirplaneModeBeforeTheNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With neither Wi-Fi nor mobile network info present, the task reports a network-setting
        // failure.
        assertFailsWith(SelfDebugExceptionCode.DEBUG_NETWORK_SETTING_FAIL, BASE_URL, BASE_URL, BASE_URL);
        // Airplane mode goes on while both networks stay absent, and the expected code changes, so
        // the airplane check wins over the network check.
        Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        assertFailsWith(SelfDebugExceptionCode.DEBUG_AIRPLANE_MODE_FAIL, BASE_URL, BASE_URL, BASE_URL);
    }
}
