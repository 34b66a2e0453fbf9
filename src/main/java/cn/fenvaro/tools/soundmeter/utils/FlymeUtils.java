/*
 * Flips one bit in the window attributes' meizuFlags field, found by reflection, and reapplies the
 * attributes so the change takes effect. Every failure ends in the caught exception and a false
 * result.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * Meizu (Flyme) counterpart of BaseActivity.setMiuiStatusBarDarkMode.
 */
public class FlymeUtils {

    /**
     * 修改Flyme的状态栏暗色模式
     * On ROMs without the Meizu fields, reflection throws. The exception is caught and false is
     * returned.
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean darkmode) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit value is read from the static field at run time (null receiver), not fixed
            // in this code.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (darkmode) {
                value |= bit;
            } else {
                // Clearing with the inverted mask leaves all other meizuFlags bits as they were.
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // Changes to the LayoutParams object take effect only once they are passed back
            // through setAttributes.
            window.setAttributes(lp);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
