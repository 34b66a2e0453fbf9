// Stand-in for the maker's SDK (not served here): the maker's promotion server is not rebuilt,
// so the app-list and gift calls do nothing; onBackPressed leaves the screen.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class PromotionManager {

    public static void init(Context context, String listPath) {
    }

    public static void setAppListListener(Context context, AppListListener listener) {
    }

    public static void loadAppList(Context context) {
    }

    public static void setAppList(ArrayList<AppItem> list) {
    }

    public static void updateGift() {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode) {
    }

    public static void onBackPressed(Activity activity) {
        activity.finish();
    }

    public static void release() {
    }
}
