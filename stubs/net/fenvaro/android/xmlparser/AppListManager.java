// Stand-in for the maker's SDK (not served here): the maker's app-list server is not rebuilt,
// so the list and gift calls do nothing; checkUpdate opens this app's store page.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;

import net.fenvaro.android.xmlparser.util.PromotionUtils;

import java.util.ArrayList;

public class AppListManager {

    public static void init(Context context, String listPath) {
    }

    public static void loadAppList(Context context, AppListCallback callback) {
    }

    public static void setAppList(ArrayList<AppItem> list) {
    }

    public static void prepareGift() {
    }

    public static void checkUpdate(Activity activity) {
        PromotionUtils.rate(activity);
    }
}
