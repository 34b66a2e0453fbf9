/*
 * Drives the app from its launch screen to a live reading under Robolectric: startsAndMeasures
 * chains allowAll, measure and readDigits, then draws the decor view into a PNG. allowAll must run
 * after an activity is set up, because it answers the request made during setup and returns the
 * intent that answer started.
 */
package cn.fenvaro.tools.soundmeter.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import fenvaro.app.tools.soundmeter.noisedetector.R;

/**
 * The start: boots the app from LaunchActivity as a user would, answers each permission prompt
 * "allow", lets MainActivity measure the stand-in microphone for about three seconds and writes
 * the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsAndMeasures() throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = allowAll(launch);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        allowAll(main);
        measure(3000);

        View screen = main.getWindow().getDecorView();
        // A zero width or height would make createBitmap throw; NATIVE graphics mode is what makes
        // draw fill real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int reading = readDigits(main.findViewById(R.id.current_tv_layout));
        // The lifecycle is run down before the assertion, so a failed reading still ends in pause,
        // stop and destroy.
        controller.pause().stop().destroy();
        // readDigits gives -1 for an empty row, so neither a row with no digits nor a shown 0
        // passes.
        assertTrue("no reading on the meter", reading > 0);
    }

    /** Grants what the activity asked for and hands the answer to its onRequestPermissionsResult. */
    public static Intent allowAll(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // The array is all zeros, and 0 is PERMISSION_GRANTED: two requested permissions get
            // {0, 0}, so every one is reported granted.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // Runs what the result handler posted before the started-activity queue is read;
        // getNextStartedActivity pops one intent, or null when none was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadow.getNextStartedActivity();
    }

    /** Lets the meter thread sample in real time while the main looper's clock follows. */
    public static void measure(long millis) throws InterruptedException {
        // Steps round up: measure(250) runs three steps and 300 ms, and measure(0) runs none.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            // The looper's clock moves by the 100 ms just slept and runs the messages that came
            // due in it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The number that a row of digit images shows, -1 when it shows none. */
    public static int readDigits(LinearLayout digits) {
        StringBuilder number = new StringBuilder();
        for (int i = 0; i < digits.getChildCount(); i++) {
            ImageView digit = (ImageView) digits.getChildAt(i);
            String name = digit.getResources().getResourceEntryName(
                    shadowOf(digit.getDrawable()).getCreatedFromResId());
            // Only the last character of each resource entry name counts: names ending in 0, 4 and
            // 2 give "042", so 42; a name ending in a non-digit makes parseInt throw.
            number.append(name.charAt(name.length() - 1));
        }
        return number.length() == 0 ? -1 : Integer.parseInt(number.toString());
    }
}
