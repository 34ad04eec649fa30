/*
 * Drives the app from launch as a device would: the welcome screen, permission grant, hand-off to
 * MainActivity, then the page load and the update dialog. It prints what each step shows instead
 * of asserting. The waitFor results are ignored, so after at most 10 seconds per wait it prints
 * whatever state has been reached.
 */
package com.example.msi.platformforup;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): runs the app in Robolectric, its host, as a launcher does, against the server
 * stand-in, and prints what the screen holds. Left out of the plain test run; run it with
 * mvn -B -q test -Dtest=RunApp
 */
public class RunApp extends AppTestBase {

    @Test
    public void run() throws Exception {
        String name = RuntimeEnvironment.getApplication().getString(R.string.name);
        // The latest URL is registered under the app's name string, the name UrlRouter asks the
        // server about.
        server.setLatestUrl(name, BASE_URL + "/latest/");
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

        // Starting from the launch intent that the package manager gives for the package is the
        // same entry a launcher uses.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        System.out.println("Splash: " + welcome.getLocalClassName() + ", asks for "
                + Arrays.toString(shadowOf(welcome).getLastRequestedPermission().requestedPermissions));
        allowPermissions(welcome);
        // WelcomeActivity opens the next activity only after its timer runs once permissions are
        // granted, so the test waits for it.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        System.out.println("After the timer: " + next.getComponent().getShortClassName()
                + (welcome.isFinishing() ? ", splash finished" : ""));

        // MainActivity is built from the intent WelcomeActivity started, so it receives the same
        // extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The update check and the URL load run on separate threads. The wait ends only when the
        // dialog is shown and either a page has loaded or a failure toast has appeared.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && (webView(main).getUrl() != null || ShadowToast.getTextOfLatestToast() != null));
        TextView status = main.findViewById(R.id.status_text_view);
        System.out.println("WebView loaded: " + shadowOf(webView(main)).getLastLoadedUrl());
        System.out.println("Circle progress: \"" + status.getText() + "\" "
                + (main.findViewById(R.id.circle_progress).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null) {
            System.out.println("Update dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage()
                    + "[" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "] ["
                    + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        }
    }
}
