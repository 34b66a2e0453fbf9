/*
 * Wraps a drawable with DrawableCompat, sets a tint colour on the wrapper and returns the wrapper
 * for display.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    public static Drawable tintDrawable(Drawable drawable, int tintColor) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, tintColor);
        return wrappedDrawable;
    }
}
