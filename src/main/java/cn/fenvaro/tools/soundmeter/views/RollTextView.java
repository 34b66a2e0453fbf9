/*
 * Sets itself up for endless marquee scrolling in its constructor and claims focus permanently, so
 * the scroll starts as soon as the text is too long to fit.
 */
package cn.fenvaro.tools.soundmeter.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line TextView that scrolls (marquee) text too long for it, without end.
 */
public class RollTextView extends AppCompatTextView {

    public RollTextView(Context context) {
        this(context, null);
    }

    public RollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Marquee scrolling only applies to single-line text, so this setting and the ellipsize
        // mode are needed together.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /**
     * The marquee only runs in a focused or selected view, so this view always reports focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
