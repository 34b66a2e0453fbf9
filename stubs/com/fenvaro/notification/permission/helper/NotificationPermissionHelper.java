// Stand-in for the maker's notification-permission helper (not served here): asks for the
// notification permission where the app has to ask for it itself.
package com.fenvaro.notification.permission.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class NotificationPermissionHelper {

    // Not 1: MainActivity uses that request code for the microphone.
    private static final int REQUEST_NOTIFICATIONS = 2;

    /**
     * On Android 13 and later, for an app targeting 33 or more, asks for POST_NOTIFICATIONS when it
     * is missing; for a lower target the system asks by itself.
     */
    public static void request(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || activity.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFICATIONS);
        }
    }
}
