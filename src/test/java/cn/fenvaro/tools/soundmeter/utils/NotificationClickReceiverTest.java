/*
 * Checks that tapping the notification that MainActivity posts, once it already holds the
 * microphone permission, brings MainActivity to the front rather than stacking a new one.
 */
package cn.fenvaro.tools.soundmeter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationClickReceiverTest {

    @Test
    public void tapOnRecordingNotificationBringsTheMeterBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup, so MainActivity finds it held from its first check.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) throws if no notification was posted; send fires the notification's
        // PendingIntent.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        // Lets the PendingIntent's delivery run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The reorder-to-front bit must be set, whatever other flags come with it.
        assertNotEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }
}
