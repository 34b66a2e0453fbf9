/*
 * Callback that receives the selected view together with a string key.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.view.View;

public interface OnItemSelectedListener {
    void onItemSelected(View view, String key);
}
