/*
 * Turns millisecond counts into display strings: an instant into a local date and time, and a
 * length into hours, minutes and seconds.
 */
package cn.fenvaro.tools.soundmeter.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {

    /**
     * Local time, e.g. "2024-03-05 14:07:09".
     */
    public static String formatDateTime(long millis) {
        // A new formatter is made per call, so no SimpleDateFormat instance is shared between
        // threads; the pattern is applied in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(millis));
    }

    /**
     * A length of time as "HH:mm:ss", e.g. 3725000 gives "01:02:05"; hours do not wrap at 24.
     */
    public static String formatDuration(long millis) {
        // Integer division drops the remainder: 5999 gives 5 seconds, shown as "00:00:05".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
