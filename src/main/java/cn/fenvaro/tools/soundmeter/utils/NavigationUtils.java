/*
 * Starts an activity for a result under one shared request code with a bottom-to-top animation.
 * The hasSelectedId extra tells the target whether an id extra is present.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.app.Activity;
import android.content.Intent;

import fenvaro.app.tools.soundmeter.noisedetector.R;

public class NavigationUtils {
    /**
     * Both methods use this code, and result handlers compare against it.
     */
    public static int requestCode = 123;

    public static void openActivityWithId(Activity context, Class<?> cls, int id) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("id",id);
        intent.putExtra("hasSelectedId",true);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent);
    }

    public static void openActivity(Activity context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("hasSelectedId",false);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.from_bottom_to_top, R.anim.anim_silent);
    }
}
