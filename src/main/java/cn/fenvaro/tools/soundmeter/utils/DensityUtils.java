/*
 * Converts dp to pixels with a cached display density, and reads the width of the default display.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DensityUtils {
    private static float density = -1;

    public static int dpToPx(Context context, float dpValue) {
        float scale = getDensity(context);
        // Rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5, truncated to 26.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }


    private static float getDensity(Context context) {
        // Density starts at -1, so it is read once from the first context and reused after that.
        if (density < 0.01) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
        }
        return density;
    }
}
