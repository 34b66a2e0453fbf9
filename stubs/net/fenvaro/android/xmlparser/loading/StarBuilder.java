// Stand-in for the maker's loading spinner (not served here): draws one plain solid shape.
package net.fenvaro.android.xmlparser.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class StarBuilder {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public StarBuilder(Context context) {
        paint.setColor(Color.parseColor("#1E88E5"));
        size = Math.round(48 * context.getResources().getDisplayMetrics().density);
    }

    int getSize() {
        return size;
    }

    void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    void draw(Canvas canvas, Rect bounds) {
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
    }
}
