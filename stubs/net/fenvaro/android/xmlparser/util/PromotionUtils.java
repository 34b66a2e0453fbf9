// Stand-in for the maker's SDK (not served here): no promotion runs; rate opens this app's
// store page.
package net.fenvaro.android.xmlparser.util;

import android.app.Activity;
import android.content.Context;

import net.fenvaro.android.xmlparser.utils.LinkUtils;

public class PromotionUtils {

    public static boolean checkPromotion(Context context) {
        return false;
    }

    public static void rate(Activity activity) {
        LinkUtils.openLink(activity, "market://details?id=" + activity.getPackageName(), null);
    }
}
