// Stand-in for the maker's loading spinner (not served here): a Drawable that shows the
// builder's shape while started.
package net.fenvaro.android.xmlparser.loading;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class ZLoadingDrawable extends Drawable implements Animatable {

    private final StarBuilder builder;
    private boolean running;

    public ZLoadingDrawable(StarBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        if (running) {
            builder.draw(canvas, getBounds());
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return builder.getSize();
    }

    @Override
    public int getIntrinsicHeight() {
        return builder.getSize();
    }

    @Override
    public void setAlpha(int alpha) {
        builder.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
