/*
 * Tests WelcomeActivity: it asks for two permissions, then opens MainActivity after a delay and
 * finishes itself. The welcome image comes from a stored flag, and updateIcon switches the
 * launcher entry to an alias only for "y".
 */
package com.example.msi.platformforup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

public class WelcomeActivityTest extends AppTestBase {

    private static int welcomeImage(WelcomeActivity activity) {
        // The resource ID that the welcome ImageView's drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void asksForStorageThenOpensMainAfterTwoSeconds() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(R.drawable.bg_welcome, welcomeImage(activity));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The activity asks for exactly two permissions in one request.
        assertEquals(2, request.requestedPermissions.length);
        allowPermissions(activity);

        // Half a second after the permissions are granted, MainActivity has not been started yet.
        // The later waitFor shows it follows within the 10-second limit.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheSwitchedWelcomeImageOnceTheIconIsSwitched() {
        // The flag is set before the activity is built, so onCreate already reads it and shows the
        // second image.
        UserSP.getSPInstance().setBgWelcomeImage(true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(R.drawable.bg_welcome1, welcomeImage(activity));
    }

    @Test
    public void switchesTheLauncherIconToTheAliasOnY() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        PackageManager packageManager = activity.getPackageManager();
        ComponentName alias = new ComponentName(activity, "com.example.msi.platformforup.tag_11");

        // Any value other than "y" leaves the alias in its default state and the flag false.
        activity.updateIcon("n");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packageManager.getComponentEnabledSetting(alias));
        assertFalse(UserSP.getSPInstance().getBgWelcomeImage(UserSP.BG_WELCOME_IMAGE));

        // "y" enables the alias, disables the activity's own component, stores the flag, and
        // switches the image of the running activity at once.
        activity.updateIcon("y");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(alias));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                packageManager.getComponentEnabledSetting(activity.getComponentName()));
        assertTrue(UserSP.getSPInstance().getBgWelcomeImage(UserSP.BG_WELCOME_IMAGE));
        assertEquals(R.drawable.bg_welcome1, welcomeImage(activity));
    }
}
