/*
 * Shows short toasts through one shared Toast, so a new message replaces the text of the current
 * toast instead of queueing another.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Created with the first context passed in; later contexts are not used while it exists.
     */
    static Toast toast;

    public static void showToast(Context context, String message) {

        try {
            if (toast != null) {
                toast.setText(message);
            } else {
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception exception) {
            // Fallback for threads without a Looper: the toast is shown from the main thread.
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show());

        }

    }

}
