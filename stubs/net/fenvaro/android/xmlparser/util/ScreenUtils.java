// Stand-in for the maker's SDK (not served here): the window's fullscreen flag is kept.
package net.fenvaro.android.xmlparser.util;

import android.app.Activity;

public class ScreenUtils {

    public static boolean shouldClearFullscreen(Activity activity) {
        return false;
    }
}
