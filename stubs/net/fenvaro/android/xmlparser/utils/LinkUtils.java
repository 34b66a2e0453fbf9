// Stand-in for the maker's SDK (not served here): opens a link in the app that handles it.
package net.fenvaro.android.xmlparser.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class LinkUtils {

    /**
     * Opens url with ACTION_VIEW, in the app named by packageName when it is not null.
     */
    public static void openLink(Activity activity, String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
