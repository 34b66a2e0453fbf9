/*
 * A plain value holder read through getters; nothing here checks or bounds the coordinates.
 */
package cn.fenvaro.tools.soundmeter.model;

/**
 * One point of the spectrum line that MySpectrumView keeps; the constructor takes y first.
 * Only x changes afterwards, as the line scrolls left.
 */
public class SpectrumPoint {
    private float y;
    private float x;

    /**
     * Both parameters are float, so a call that passes x first still compiles and silently swaps
     * the axes.
     */
    public SpectrumPoint(float y, float x) {
        this.y = y;
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }
}
