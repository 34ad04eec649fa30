/*
 * Checks that a broadcast with the notification-opened action makes the app's receiver start
 * MainActivity with the alert text and log the notification extras.
 */
package com.example.msi.platformforup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MyReceiverTest extends AppTestBase {

    @Test
    public void openedNotificationOpensMainWithItsExtras() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.ALERT", "新活动")
                .putExtra("cn.jpush.android.EXTRA", "{\"page\":\"/promo\"}"));
        // The broadcast is only queued until the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A receiver has no activity task of its own, so it must add FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals("新活动", main.getStringExtra("cn.jpush.android.ALERT"));
        String log = ShadowLog.getLogsForTag("cww").get(0).msg;
        // The JSON extra is logged with its pairs as "[page - /promo]", and the alert is logged as
        // is, both in the first log entry under the tag "cww".
        assertTrue(log, log.contains("key:cn.jpush.android.EXTRA, value: [page - /promo]"));
        assertTrue(log, log.contains("key:cn.jpush.android.ALERT, value:新活动"));
    }
}
