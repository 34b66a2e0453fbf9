/*
 * Draws the fixed background grid for the level chart: a bordered box six rows tall and six
 * columns wide, a 0 to 120 scale in the left margin, and two unit captions. onSizeChanged derives
 * every position from the view size. Until it has run, all geometry is zero and onDraw draws
 * nothing useful. setIsLight picks the text colour and setMainActivity sets a 12dp text size;
 * without the latter the labels keep the Paint default size.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.utils.DensityUtils;

import fenvaro.app.tools.soundmeter.noisedetector.R;

public class CoordinateAxisView extends View {

    /**
     * Height of one row: the view height split into sevenths, with six for the grid, 0.2 of a row
     * above it and 0.8 below it.
     */
    private float stepHeight;

    /**
     * Left edge of the scale labels, halfway across the left margin, since axisEndX / 14 equals
     * axisStartX / 2.
     */
    private float labelX;

    private Paint textPaint = new Paint();
    private Paint outerAxisPaint, innerAxisPaint;
    private int originY;
    /**
     * axisEndX is exactly seven times axisStartX, so the margin left of the grid is as wide as one
     * column.
     */
    private float axisStartX, axisEndX;

    public CoordinateAxisView(Context context) {
        this(context, null);
    }


    public CoordinateAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setAntiAlias(true);
        outerAxisPaint = new Paint();
        outerAxisPaint.setAntiAlias(true);
        outerAxisPaint.setColor(getResources().getColor(R.color.my_spectrum_view_outside_axis));
        outerAxisPaint.setStrokeWidth(2);
        innerAxisPaint = new Paint();
        innerAxisPaint.setAntiAlias(true);
        innerAxisPaint.setStrokeWidth(1);
        innerAxisPaint.setColor(getResources().getColor(R.color.my_spectrum_view_inside_axis));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        //draw outside axis
        canvas.drawLine(axisStartX, originY, axisEndX, originY, outerAxisPaint);
        canvas.drawLine(axisStartX, originY + stepHeight * 6, axisEndX, originY + stepHeight * 6, outerAxisPaint);
        canvas.drawLine(axisStartX, originY, axisStartX, originY + stepHeight * 6, outerAxisPaint);
        // The right border is drawn one pixel inside axisEndX.
        canvas.drawLine(axisEndX - 1, originY, axisEndX - 1, originY + stepHeight * 6, outerAxisPaint);


        //draw inside axis
        canvas.drawLine(axisStartX, originY + stepHeight, axisEndX, originY + stepHeight, innerAxisPaint);
        canvas.drawLine(axisStartX, originY + stepHeight * 2, axisEndX, originY + stepHeight * 2, innerAxisPaint);
        canvas.drawLine(axisStartX, originY + stepHeight * 3, axisEndX, originY + stepHeight * 3, innerAxisPaint);
        canvas.drawLine(axisStartX, originY + stepHeight * 4, axisEndX, originY + stepHeight * 4, innerAxisPaint);
        canvas.drawLine(axisStartX, originY + stepHeight * 5, axisEndX, originY + stepHeight * 5, innerAxisPaint);


        //draw inside time axis
        canvas.drawLine(axisStartX * 2, originY, axisStartX * 2, originY + stepHeight * 6, innerAxisPaint);
        canvas.drawLine(axisStartX * 3, originY, axisStartX * 3, originY + stepHeight * 6, innerAxisPaint);
        canvas.drawLine(axisStartX * 4, originY, axisStartX * 4, originY + stepHeight * 6, innerAxisPaint);
        canvas.drawLine(axisStartX * 5, originY, axisStartX * 5, originY + stepHeight * 6, innerAxisPaint);
        canvas.drawLine(axisStartX * 6, originY, axisStartX * 6, originY + stepHeight * 6, innerAxisPaint);


        // draw measure values to the axis
        canvas.drawText("0", labelX, (int) (6.4 * stepHeight) + getPaddingTop(), textPaint);
        canvas.drawText("20", labelX, (int) (5.4 * stepHeight) + getPaddingTop(), textPaint);
        canvas.drawText("40", labelX, (int) (4.4 * stepHeight) + getPaddingTop(), textPaint);
        canvas.drawText("60", labelX, (int) (3.4 * stepHeight) + getPaddingTop(), textPaint);
        canvas.drawText("80", labelX, (int) (2.4 * stepHeight) + getPaddingTop(), textPaint);
        canvas.drawText("100", labelX, (int) (1.4 * stepHeight) + getPaddingTop(), textPaint);
        canvas.drawText("120", labelX, (int) (0.4 * stepHeight) + getPaddingTop(), textPaint);


        // 设置单位
        String db = "(" + getResources().getString(R.string.db) + ")";
        // The decibel caption sits just inside the top-left cell and the seconds caption inside
        // the bottom-right cell.
        canvas.drawText(db, (int) (axisStartX * 1.1), (int) (0.6 * stepHeight) + originY, textPaint);
        String sec = "(" + getResources().getString(R.string.sec) + ")";
        canvas.drawText(sec, axisStartX * 6.1f, stepHeight * 5.6f + originY, textPaint);
    }


    /**
     * view的尺寸发生变化时UI调用。
     */
    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h) {
        super.onSizeChanged(w, h, old_w, old_h);
        // With a 700×700 view: stepHeight 100, originY 20 plus padding, axisEndX 700 − 40 = 660,
        // axisStartX about 94.3 and labelX about 47.1.
        stepHeight = getHeight() / 7f;
        originY = (int) (stepHeight * 0.2) + getPaddingTop();

        axisEndX = getWidth() - (int) (getWidth() * 0.4 / 7);
        axisStartX = axisEndX / 7f;
        labelX = axisEndX / 14f;
    }

    /**
     * 根据是否为浅色主题设置文本颜色
     *
     * @param isLight 是否浅色主题
     */
    public void setIsLight(boolean isLight) {
        if (isLight) {
            textPaint.setColor(getResources().getColor(R.color.my_spectrum_view_grey_text));
        } else {
            textPaint.setColor(getResources().getColor(R.color.my_spectrum_view_light_text));
        }
        invalidate();
    }

    public void setMainActivity(MainActivity mainActivity) {
        if (mainActivity != null) {
            // A null activity leaves the text size unchanged.
            textPaint.setTextSize(DensityUtils.dpToPx(mainActivity, 12));
        }
    }
}
