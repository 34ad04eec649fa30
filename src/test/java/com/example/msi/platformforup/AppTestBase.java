/*
 * Base class for Robolectric tests that run the app against a local ServerStandIn. Before each
 * test it clears the app's static singletons and the default EventBus, so each test starts like a
 * fresh process, and it starts a new server. After each test it cancels the app's background
 * threads and stops the server. Helpers wait for background work by pumping the main looper, grant
 * requested permissions, start MainActivity, and build WebResourceRequest objects so WebView
 * client callbacks can be called directly.
 */
package com.example.msi.platformforup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.example.msi.platformforup.jsinterface.UserUuidManger;
import com.example.msi.platformforup.tools.ThreadManager;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import standin.ServerStandIn;

/** Each test is a new install talking to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String BASE_URL = ServerStandIn.BASE_URL;
    protected ServerStandIn server;

    @Before
    public void startServer() throws Exception {
        newProcess();
        server = new ServerStandIn();
    }

    @After
    public void stopServer() {
        // Background tasks started by the app are cancelled first, so none of them keeps running
        // against the server as it stops.
        ThreadManager.getInstance().cancelAllThread();
        server.stop();
    }

    /** The app's singletons start empty, as in a new process. */
    protected static void newProcess() {
        ReflectionHelpers.setStaticField(UserSP.class, "usersp", null);
        ReflectionHelpers.setStaticField(UserUuidManger.class, "instance", null);
        // With the default instance set to null, EventBus.getDefault() builds a new bus.
        // Activities registered in earlier tests then receive no events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // App threads post their UI work with runOnUiThread. Under Robolectric that work runs
            // only when the main looper is idled here, so the condition is checked after each
            // idle. 200 rounds of 50 ms give the 10-second limit.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The user allows the permissions that the activity asked for. */
    protected static void allowPermissions(Activity activity) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivity(); // the permission dialog
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[request.requestedPermissions.length];
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    protected static MainActivity startMain() {
        // setup() runs create, start and resume, so onCreate's URL load and update check are
        // already under way when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    protected static WebResourceRequest request(String url) {
        // A main-frame GET for the given URL with no headers, enough to pass to
        // onReceivedHttpError.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
