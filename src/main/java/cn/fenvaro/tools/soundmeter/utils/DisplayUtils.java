/*
 * Returns the display density by filling a new DisplayMetrics from the window manager's default
 * display.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {

    public static float getDensity(Context context) {
        Context appContext;
        // For an Activity, the window manager is fetched through its application context; any
        // other context is used as given.
        if (context instanceof Activity) {
            appContext = context.getApplicationContext();
        } else {
            appContext = context;
        }
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        wm.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

}
