/*
 * Flags clicks that fall within an interval of the last accepted click, using one timestamp shared
 * by all callers.
 */
package cn.fenvaro.tools.soundmeter.utils;

public class DebounceUtils {

    private static long lastClickTime;
    private static long interval = 1000;

    public static boolean isRapidClick() {
        return isRapidClick(interval);
    }

    public static boolean isRapidClick(long interval) {
        long currentTime = System.currentTimeMillis();
        // A rejected click leaves the timestamp alone: after a click accepted at 5000 ms, clicks
        // at 5600 and 5900 are rejected and 6000 is accepted.
        if (lastClickTime > 0 && (currentTime - lastClickTime) < interval) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
