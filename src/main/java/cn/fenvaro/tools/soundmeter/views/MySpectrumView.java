/*
 * Plots a scrolling line of sound levels using the same proportions as CoordinateAxisView: rows of
 * one seventh of the height, right edge 0.4/7 of the width in from the side, and columns one
 * seventh of that edge. addSample turns each level into a point and appends it. Once the line
 * reaches the right edge, it shifts the points left by scrollStep instead. onDraw joins the points
 * and prints three numbers under the grid. The first point in the list is a lead point that is
 * never drawn. onSizeChanged must run before samples arrive, or the geometry is zero.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.model.SpectrumPoint;
import cn.fenvaro.tools.soundmeter.utils.DensityUtils;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.util.ArrayList;
import java.util.List;

public class MySpectrumView extends View {

    /**
     * 滚动时每一个步伐的长度，单位（像素）
     */
    private float scrollStep = 5;
    /**
     * x轴的右边位置
     */
    private float rightX;

    private float stepHeight;
    private float stepWidth;
    private float labelLeftX;
    private float labelRightX;
    /**
     * gapCount, midCount and maxCount are the numbers printed under the grid at 1, 3.85 and 6.7
     * columns; unitStep is their spacing before scrolling starts.
     */
    private int gapCount;
    private int maxCount;
    private int pointCount;
    private int unitStep;
    private int midCount;
    private float topY;
    /**
     * Lets unitStep and the starting labels be computed from the first size only.
     */
    private boolean firstLayout = true;

    /**
     * points holds the live line, drawPoints is a copy taken at each draw, and pendingPoints is
     * scratch space used while scrolling.
     */
    private List<SpectrumPoint> points = new ArrayList<SpectrumPoint>();
    private final List<SpectrumPoint> drawPoints = new ArrayList<SpectrumPoint>();
    private List<SpectrumPoint> pendingPoints = new ArrayList<SpectrumPoint>();
    /**
     * 画笔
     */
    private Paint linePaint = new Paint();
    /**
     * 文本画笔
     */
    private Paint textPaint;

    public MySpectrumView(Context context) {
        this(context, null);
    }

    public MySpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置画笔属性
        linePaint.setAntiAlias(true);
        linePaint.setColor(getResources().getColor(R.color.my_spectrum_view_draw_paint));
        linePaint.setStrokeWidth(2);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);

        points.add(new SpectrumPoint(stepHeight * 6f, rightX / 7f));
    }


    /**
     * level 0 lands on the bottom grid line and 1 on the top; elapsedSeconds is used only once the
     * line scrolls.
     */
    public void addSample(float level, int elapsedSeconds) {
        if (points != null) {
            // The line grows while one more step stays left of rightX; otherwise it scrolls.
            if (points.get(points.size() - 1).getX() + scrollStep < rightX) {
                float lastXValue = points.get(points.size() - 1).getX();
                // The constructor's lead point sits at x 0 because the geometry is still zero
                // then, so the first sample goes to stepWidth + scrollStep rather than to
                // scrollStep.
                if (lastXValue < stepWidth) {
                    // level is expected in 0..1, where 0 maps to the bottom grid line and 1 to
                    // topY. With stepHeight 100, level = 0.25 gives y = 450 + topY.
                    points.add(new SpectrumPoint(stepHeight * 6f * (1 - level) + topY, stepWidth + scrollStep));
                } else {
                    points.add(new SpectrumPoint(stepHeight * 6f * (1 - level) + topY, points.get(points.size() - 1).getX() + scrollStep));
                }

                // While the line is growing, the labels stay at 0, unitStep and twice unitStep.
                maxCount = unitStep * 2;
                midCount = unitStep;
                gapCount = 0;
            } else {
                // Every point but the lead moves left by scrollStep, the old lead is dropped, and
                // the new sample takes the previous last x, so the length and right end stay
                // fixed: a last point at 655 moves to 650 and the new one takes 655.
                pointCount = points.size();
                for (int i = 1; i < pointCount; i++) {
                    points.get(i).setX(points.get(i).getX() - scrollStep);
                }

                for (int i = 1; i < pointCount; i++) {
                    pendingPoints.add(points.get(i));
                }
                pendingPoints.add(new SpectrumPoint(stepHeight * 6f * (1 - level) + topY, points.get(points.size() - 1).getX() + scrollStep));
                points.clear();
                points.addAll(pendingPoints);
                pendingPoints.clear();

                // The right label shows elapsedSeconds and the others trail it by unitStep steps,
                // for example 40, 34 and 28 with unitStep 6.
                maxCount = elapsedSeconds;
                midCount = maxCount - unitStep;
                gapCount = maxCount - unitStep * 2;
            }
            postInvalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(String.valueOf(gapCount), stepWidth, getHeight(), textPaint);
        canvas.drawText(String.valueOf(midCount), labelLeftX, getHeight(), textPaint);
        canvas.drawText(String.valueOf(maxCount), labelRightX, getHeight(), textPaint);

        try {
            // 绘制多折线
            drawPoints.clear();
            // Drawing uses a copy of points; any exception while copying or drawing is printed and
            // the rest of that frame's line is skipped.
            drawPoints.addAll(points);

            int count = drawPoints.size();
            // Index 0 is never drawn. Point 1 gets a flat segment from the left grid edge at its
            // own height, and each later point joins its predecessor.
            for (int i = 0; i < count; i++) {
                if (i > 1) {
                    // 绘制多组连续的线
                    canvas.drawLine(drawPoints.get(i - 1).getX(), drawPoints.get(i - 1).getY(), drawPoints.get(i).getX(), drawPoints.get(i).getY(), linePaint);
                } else if (i == 1) {
                    // 绘制一条线
                    canvas.drawLine(stepWidth, drawPoints.get(i).getY(), drawPoints.get(i).getX(), drawPoints.get(i).getY(), linePaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        stepHeight = getHeight() / 7f;
        topY = getPaddingTop() + stepHeight * 0.2f;
        // Same as CoordinateAxisView's axisEndX, except that the margin is not truncated to an
        // int.
        rightX = getWidth() - getWidth() * 0.4f / 7;
        stepWidth = rightX / 7f;
        if (firstLayout) {
            // Rounds stepWidth × 0.06, with a fraction of exactly 0.5 rounding down: width 700
            // gives rightX 660, stepWidth about 94.29, raw 5.66 and unitStep 6, so the labels
            // start as 0, 6 and 12.
            float rawUnitStep = stepWidth * 0.06f;
            if (rawUnitStep % 1 > 0.5f) {
                unitStep = (int) (rawUnitStep + 1);
            } else {
                unitStep = (int) rawUnitStep;
            }
            gapCount = 0;
            midCount = unitStep;
            maxCount = midCount * 2;

            firstLayout = false;
        }

        // Label positions follow every size change, unlike unitStep.
        labelLeftX = stepWidth * 3.85f;
        labelRightX = stepWidth * 6.7f;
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
            textPaint.setTextSize(DensityUtils.dpToPx(mainActivity, 12));
        }
    }

    /**
     * Restores the starting labels and a single lead point at the left grid edge, so the next
     * sample lands at stepWidth + scrollStep.
     */
    public void reset() {
        maxCount = unitStep * 2;
        midCount = unitStep;
        gapCount = 0;
        points.clear();
        points.add(new SpectrumPoint(stepHeight * 6f, stepWidth));
        postInvalidate();
    }
}
