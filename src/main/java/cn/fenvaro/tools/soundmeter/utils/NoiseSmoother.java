/*
 * Eases a shared displayed value toward each new reading by 20% of the gap per call, and never by
 * less than 0.1.
 */
package cn.fenvaro.tools.soundmeter.utils;

public class NoiseSmoother {

    private static float currentValue = 40;
    public static float smoothedValue = 40;
    private static float delta = 0;

    //每次变化的最小幅度
    private static float minStep = 0.5f;

    private static float smoothness = 0.2f;

    public static void smooth(float newValue) {
        if (newValue > currentValue) {
            // From 40, a reading of 50 moves the value to 42; a reading of 40.2 moves it by the
            // minimum step, to 40.1.
            delta = newValue - currentValue > minStep ? newValue - currentValue : minStep;
        } else {
            delta = newValue - currentValue < -minStep ? newValue - currentValue : -minStep;
        }
        currentValue += delta * smoothness;
        smoothedValue = currentValue;
    }
}
