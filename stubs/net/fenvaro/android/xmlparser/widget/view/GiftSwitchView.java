// Stand-in for the maker's SDK (not served here): the toolbar gift icon, a plain image view.
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GiftSwitchView extends ImageView {

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void release() {
        setImageDrawable(null);
    }
}
