/*
 * Sets up a transparent status bar with dark icons on each screen that extends it, loads the
 * default SharedPreferences, and manages an optional banner ad. onCreate first applies the Xiaomi
 * or Meizu dark-icon tweak. On API 23 and up the window draws its own transparent status bar,
 * while older devices use the translucent flag plus a tint view. A subclass must set adContainer
 * before calling loadBannerAd, and onDestroy releases the ad views.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.fenvaro.tools.soundmeter.utils.FlymeUtils;

import com.google.android.gms.ads.AdView;

import net.fenvaro.android.xmlparser.AdsHelper;
import net.fenvaro.android.xmlparser.ads.AdsManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 父Activity
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate, so it stays null before that and also when an earlier step there
     * throws one of the caught exceptions.
     */
    public SharedPreferences preferences;
    private LinearLayout adLayout;
    private AdView adView;
    public FrameLayout adContainer;

    /**
     * 修改MIUI的状态栏暗色模式
     */
    protected boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        // The MIUI flag class and setExtraFlags are reached by reflection; any missing class,
        // field or method lands in the catch block and the method returns false.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask, and passing the flag as the mask changes
            // only that bit: it is set for darkmode and cleared otherwise.
            extraFlagMethod.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 修改状态栏颜色
     *
     * @param colorId 颜色
     */
    public void setStatusBarColor(int colorId) {
        // The translucent flag lets content extend under the status bar, and the tint manager then
        // draws a view filled with colorId behind it.
        setTranslucentStatusBar(true);
        com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(colorId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only IllegalStateException and NullPointerException are caught here; any other exception
        // from these steps still propagates.
        try {
            super.onCreate(savedInstanceState);
            if ("Xiaomi".equals(Build.MANUFACTURER)) {
                setMiuiStatusBarDarkMode(this, true);
            }
            if ("Meizu".equals(Build.MANUFACTURER)) {
                FlymeUtils.setStatusBarDarkMode(this, true);
            }
            // On API 23 and up, clearing the translucent flag and adding the bar-background flag
            // lets the window paint the status bar itself. The layout flags extend content beneath
            // the transparent bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Below API 23 the window cannot set a transparent bar color, so the translucent flag
            // and a transparent tint are used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                setStatusBarColor(android.R.color.transparent);
            }
        } catch (IllegalStateException | NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放广告布局
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout = null;
        }

        if (adView != null) {
            // Clearing the listener before destroy stops late ad callbacks from reaching this
            // finished activity.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    /**
     * 设置半透明状态栏
     */
    private void setTranslucentStatusBar(boolean on) {

        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();

        if (on) {
            // OR adds and AND-NOT removes only the translucent bit; the change takes effect only
            // when setAttributes passes the edited params back.
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        window.setAttributes(winParams);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 加载Banner广告
     */
    public void loadBannerAd() {
        // adContainer must be non-null at this point, or addView throws. The returned AdView is
        // kept so that onDestroy can destroy it.
        if (!AdsHelper.isAdsRemoved(this)) {
            adLayout = new LinearLayout(getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            adLayout.setLayoutParams(layoutParams);
            adContainer.addView(adLayout);
            adView = AdsManager.getInstance().loadBanner(getApplicationContext(), adContainer);
        }
    }
}
