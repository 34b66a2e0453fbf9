/*
 * Shows the soft keyboard for a text field after making it focusable and focused, and hides it
 * through any view's window token.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * 显示键盘
     */
    public static void showKeyboard(EditText text, Context context) {
        text.setFocusable(true);
        text.setFocusableInTouchMode(true);
        text.requestFocus();
        // The 100 ms delay gives the focus request time to take effect before showSoftInput, which
        // acts on the focused view.
        text.postDelayed(() -> {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null)
                manager.showSoftInput(text, 0);
        }, 100);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
