/*
 * Draws a bitmap stretched to the view's size and rotated about the view centre by an angle
 * computed from the current sound level. The bitmap is decoded lazily in onDraw, once the view has
 * a size, and setImageResource drops it so the next draw reloads it. The level comes from the
 * MainActivity passed to setMainActivity, or from NoiseSmoother.smoothedValue when none is set.
 * requestZeroAngle forces a single frame at the 0 dB angle.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.fenvaro.tools.soundmeter.activity.MainActivity;
import cn.fenvaro.tools.soundmeter.utils.DisplayUtils;
import cn.fenvaro.tools.soundmeter.utils.NoiseSmoother;

import fenvaro.app.tools.soundmeter.noisedetector.R;

public class SoundDiscView extends AppCompatImageView {

    /**
     * The matrix first scales the source in loadBitmap; setRotate then replaces it on every draw.
     */
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private float scaleY;
    private float scaleX;
    private int viewHeight;
    private int viewWidth;
    private Bitmap discBitmap;
    private int imageResId = R.mipmap.second_hand;
    private int centerX;
    private int centerY;
    MainActivity mainActivity;


    public SoundDiscView(Context context) {
        super(context);
    }


    public SoundDiscView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    /**
     * 将资源文件转换成bitmap
     */
    private void loadBitmap() {
        Bitmap originalDiscBitmap = BitmapFactory.decodeResource(getResources(), imageResId);
        int originalWidth = originalDiscBitmap.getWidth();
        int originalHeight = originalDiscBitmap.getHeight();
        viewWidth = getWidth();
        viewHeight = getHeight();
        scaleX = (float) viewWidth / originalWidth;
        scaleY = (float) viewHeight / originalHeight;

        matrix.postScale(scaleX, scaleY);
        discBitmap = Bitmap.createBitmap(originalDiscBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
        // At the native size createBitmap hands back the source itself, which must then be kept.
        if (discBitmap != originalDiscBitmap) {
            originalDiscBitmap.recycle();
        }

        paint = new Paint();
        paint.setTextSize(DisplayUtils.getDensity(getContext()) * 40);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
    }

    /**
     * 延迟20毫秒重绘
     */
    public void postRedraw() {
        postInvalidateDelayed(20);
    }


    /**
     * 外部调用：重置根据声音重绘指针角度
     */
    private boolean isResetZero = false;
    public void requestZeroAngle() {
        // Ignored without an activity, because onDraw then follows NoiseSmoother instead.
        if (mainActivity==null)return;
        isResetZero = true;
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (discBitmap == null) {
            loadBitmap();
        }
        centerY = getHeight() / 2;
        centerX = getWidth() / 2;
        if (mainActivity != null) {
            // A zero request lasts for this frame only, since the flag is cleared below whichever
            // branch ran.
            if (isResetZero) {
                matrix.setRotate(toAngle(0), centerX, centerY);
            } else {
                matrix.setRotate(toAngle(mainActivity.currentDb), centerX, centerY);
            }
        } else {
            matrix.setRotate(toAngle(NoiseSmoother.smoothedValue), centerX, centerY);
        }
        isResetZero = false;
        canvas.drawBitmap(discBitmap, matrix, paint);
    }

    /**
     * 测量
     *
     * @param widthMeasureSpec  宽度约束
     * @param heightMeasureSpec 高度约束
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public void setImageResource(int resId) {
        // super is not called, so the image view's own drawable stays as it was; the new resource
        // is decoded at the next draw.
        this.imageResId = resId;
        if (discBitmap != null) {
            discBitmap.recycle();
            discBitmap = null;

        }
        matrix.reset();
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * 分贝转角度
     */
    private float toAngle(float db) {
        // Linear map from decibels to degrees: 0 dB gives 218.64°, 60 dB gives 338.5°, and 120 dB
        // gives 458.36°, which is 98.36° past a full turn.
        float value = db / 120;
        return (float) (value * 239.72 + 60.14 + 158.5);
    }
}
