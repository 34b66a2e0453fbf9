/*
 * Runs the sound meter's settings screen. It reads the user's options from the inherited shared
 * preferences into boolean fields, colours the screen for the light or dark look, and writes each
 * option back the moment its row or control is tapped. The alert group is linked: a master warning
 * checkbox, vibrate and voice switches, and a decibel threshold chosen from a dialog and stored
 * both as a list position ("index") and as a float ("vibrate"). The class is also the callback for
 * the app-list loader, which stores the loaded list and rebuilds the options menu. onCreate must
 * set the layout and bind views before initPage runs.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.fenvaro.tools.soundmeter.utils.DrawableUtils;

import com.jaeger.library.StatusBarUtil;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.AppItem;
import net.fenvaro.android.xmlparser.AppListCallback;
import net.fenvaro.android.xmlparser.AppListManager;
import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.gift.GiftConfig;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * The single onClick below serves every clickable row, checkbox and switch, because initPage
 * registers this activity as their listener. onAppListLoaded is the entry point for the app-list
 * loader started in initXmlParser.
 */
public class SettingActivity extends BaseActivity implements AppListCallback {

    /**
     * Taken from an action view that setupToolbar inflates, and kept only so that onDestroy can
     * release it.
     */
    private GiftSwitchView giftView;
    /**
     * Each control mirrors one of the boolean fields below, and the click handler sets the control
     * from the field after flipping it, so the two stay equal.
     */
    private CheckBox keepScreenOnCheck, saveAudioCheck, enableWarningCheck;
    private View dividerOne, dividerTwo, dividerThree, dividerFour, dividerFive, dividerSix, dividerSeven;
    private Switch enableVoiceSwitch, enableVibrateSwitch;
    private Toolbar toolbar;
    /**
     * Position in the threshold list shown by showWarningDialog. Position 7 is "90dB", which
     * matches the default of 7 for the "index" preference and the 90 default of the "vibrate"
     * float read in refreshSummary.
     */
    private int warningIndex = 7;

    /**
     * 保存屏幕状态
     */
    private boolean keepScreenOnEnabled;

    /**
     * 保存媒体文件
     */
    private boolean saveAudioEnabled;

    /**
     * 是否开启警告
     */
    private boolean warningEnabled;

    /**
     * 是否开启震动
     */
    private boolean vibrateEnabled;

    /**
     * 是否开启声音
     */
    private boolean voiceEnabled;

    /**
     * 是否是亮色主题
     */
    private boolean lightTheme;
    /**
     * Held so that applyTheme can recolour the screen background and the row texts for the light
     * or dark look.
     */
    private ScrollView scrollView;
    private LinearLayout saveAudioLayout, keepScreenOnLayout, enableWarningLayout, warningDbLayout, enableVibrateLayout, enableVoiceLayout;
    private TextView saveAudioTitle, saveAudioIntro, keepScreenOnTitle, keepScreenOnIntro, enableWarningTitle, enableWarningIntro, warningDbValue, warningDbTitle, warningDbTitleSub, enableVibrateTitle, enableVibrateSub, enableVoiceTitle, enableVoiceSub, privacyPolicyView, checkUpdateView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before bindViews, because every findViewById there looks up
        // an id from this layout.
        setContentView(R.layout.acticity_setting);
        bindViews();
        initPage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The refresh action is hidden on this screen, so the shared main menu can be reused here
        // without showing it.
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setVisible(false);

        // When the gift config allows it, the gift is prepared. The menu item itself is hidden
        // either way, so the call only sets up the gift and shows nothing in the menu.
        MenuItem giftItem = menu.findItem(R.id.ml_menu_gift);
        if (GiftConfig.isGiftEnabled(this))
            AppListManager.prepareGift();
        giftItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // giftView stays null if setupToolbar never ran, for example when onCreate failed before
        // initPage, so the release call is guarded.
        if (giftView != null) {
            giftView.release();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onAppListLoaded(ArrayList<AppItem> list) {
        // Stores the loaded list first and then invalidates the menu. The menu is rebuilt through
        // onCreateOptionsMenu, which can then prepare the gift from the stored list. Returning
        // true reports the list as handled.
        AppListManager.setAppList(list);
        invalidateOptionsMenu();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // The identity checks cover the screen-on, save-audio, threshold, privacy and update
        // views. The switch further down covers the alert views by id. Every click passes through
        // both, and no view is matched by both.
        if (v == keepScreenOnLayout) {
            // The assignment inside the call flips the field and stores the new value in one step.
            // Example: with keepScreenOnEnabled true, a tap saves "isScreenOn" as false and
            // unticks the box.
            preferences.edit().putBoolean("isScreenOn", (keepScreenOnEnabled = !keepScreenOnEnabled)).apply();
            keepScreenOnCheck.setChecked(keepScreenOnEnabled);
        } else if (v == saveAudioLayout) {
            preferences.edit().putBoolean("isMedia", (saveAudioEnabled = !saveAudioEnabled)).apply();
            saveAudioCheck.setChecked(saveAudioEnabled);
        } else if (v == keepScreenOnCheck) {
            preferences.edit().putBoolean("isScreenOn", (keepScreenOnEnabled = !keepScreenOnEnabled)).apply();
            keepScreenOnCheck.setChecked(keepScreenOnEnabled);
        } else if (v == saveAudioCheck) {
            preferences.edit().putBoolean("isMedia", (saveAudioEnabled = !saveAudioEnabled)).apply();
            saveAudioCheck.setChecked(saveAudioEnabled);
        } else if (v == warningDbLayout) {
            showWarningDialog();
        } else if (v == privacyPolicyView) {
            PrivacyActivity.start(this, null, false);
        } else if (v == checkUpdateView) {
            AppListManager.checkUpdate(this);
        }
        // Ids are matched for both the row layout and its control, so a tap anywhere on the row
        // has the same effect as a tap on the checkbox or switch.
        switch (v.getId()) {
            case R.id.setting_ll_enable_warning:
            case R.id.setting_cb_enable_warning:
                // Turning the warning on when neither vibrate nor voice is set would leave an
                // alert with no output, so vibrate is switched on and saved first. Example:
                // vibrate false and voice false, then the tap stores "isEnableVibrate" as true
                // before warning is flipped.
                if (!vibrateEnabled && !voiceEnabled) {
                    preferences.edit().putBoolean("isEnableVibrate", vibrateEnabled = true).apply();
                }
                enableWarningCheck.setChecked(warningEnabled = !warningEnabled);
                preferences.edit().putBoolean("isEnableWarning", warningEnabled).apply();
                // Enables or disables the threshold, vibrate and voice rows to match the new
                // master state, and redraws their switches from the stored flags.
                setWarningOptionsEnabled(warningEnabled);
                break;
            case R.id.setting_ll_enable_vibrate:
            case R.id.setting_sw_enable_vibrate:
                // Flips vibrate, and then recomputes the master warning as vibrate OR voice.
                // Example: vibrate on and voice off, a tap turns vibrate off, so the warning
                // becomes false and the alert rows are disabled.
                enableVibrateSwitch.setChecked(vibrateEnabled = !vibrateEnabled);
                enableVibrateSub.setText(getString(R.string.enable_vibrate));
                preferences.edit().putBoolean("isEnableVibrate", vibrateEnabled).apply();
                enableWarningCheck.setChecked(warningEnabled = vibrateEnabled || voiceEnabled);
                setWarningOptionsEnabled(warningEnabled);
                preferences.edit().putBoolean("isEnableWarning", warningEnabled).apply();
                break;
            case R.id.setting_ll_enable_voice:
            case R.id.setting_sw_enable_voice:
                // Same steps as the vibrate case, mirrored for voice. Turning voice on while
                // vibrate is off turns the master warning back on.
                enableVoiceSwitch.setChecked(voiceEnabled = !voiceEnabled);
                enableVoiceSub.setText(getString(R.string.enable_voice));
                preferences.edit().putBoolean("isEnableVoice", voiceEnabled).apply();
                enableWarningCheck.setChecked(warningEnabled = vibrateEnabled || voiceEnabled);
                setWarningOptionsEnabled(warningEnabled);
                preferences.edit().putBoolean("isEnableWarning", warningEnabled).apply();
                break;
        }
    }

    private void showWarningDialog() {
        // The list runs from 20 to 120 dB in steps of 10, so position i means 20 + 10*i dB.
        // saveWarningIndex follows the same order, for example position 3 means 50 dB.
        String[] items = {"20dB", "30dB", "40dB", "50dB", "60dB", "70dB", "80dB", "90dB", "100dB", "110dB", "120dB"};
        // Tapping a choice changes warningIndex at once, before anything is saved. OK saves it
        // through saveWarningIndex, and Cancel reloads the saved position from preferences.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.select_warning_db))
                .setSingleChoiceItems(items, warningIndex, (dialog, which) -> warningIndex = which)
                .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                    // Undoes the choice made before Cancel, so that the next time the dialog opens
                    // it shows the saved threshold and not the abandoned one.
                    warningIndex = preferences.getInt("index", 7);
                    dialog.dismiss();
                })
                .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                    saveWarningIndex(warningIndex);
                    dialog.dismiss();
                }).create().show();
    }

    private void initXmlParser() {
        // The loader is initialised with the bundled list path before loading. This activity is
        // passed both as the context and as the callback that receives onAppListLoaded.
        AppListManager.init(this, "/ToolAppList.xml");
        AppListManager.loadAppList(this, this);
    }

    /**
     * Order matters. The views must already be bound in onCreate. loadPreferences must run before
     * applyTheme, refreshSummary and setWarningOptionsEnabled, because they read lightTheme and the
     * option flags it sets.
     */
    private void initPage() {
        // The app-list load and the banner ad are started before the screen is populated. The
        // remaining steps follow the order given in the method comment.
        initXmlParser();
        loadBannerAd();
        loadPreferences();
        applyTheme();
        setupToolbar();
        refreshSummary();
        // Applies the loaded master state to the alert rows, which also sets the vibrate and voice
        // switches, because refreshSummary sets only the three checkboxes.
        setWarningOptionsEnabled(warningEnabled);
        // Listeners are attached last, so no click can reach onClick before the fields and
        // controls have been filled in.
        saveAudioLayout.setOnClickListener(this);
        saveAudioCheck.setOnClickListener(this);
        keepScreenOnLayout.setOnClickListener(this);
        keepScreenOnCheck.setOnClickListener(this);
        enableWarningLayout.setOnClickListener(this);
        enableWarningCheck.setOnClickListener(this);
        warningDbLayout.setOnClickListener(this);
        enableVibrateLayout.setOnClickListener(this);
        enableVibrateSwitch.setOnClickListener(this);
        enableVoiceLayout.setOnClickListener(this);
        enableVoiceSwitch.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        checkUpdateView.setOnClickListener(this);
    }

    private void loadPreferences() {
        // The defaults apply only when a key has never been saved: screen kept on, audio not
        // saved, warning off, vibrate on, voice off, light theme.
        keepScreenOnEnabled = preferences.getBoolean("isScreenOn", true);
        saveAudioEnabled = preferences.getBoolean("isMedia", false);
        warningEnabled = preferences.getBoolean("isEnableWarning", false);
        vibrateEnabled = preferences.getBoolean("isEnableVibrate", true);
        voiceEnabled = preferences.getBoolean("isEnableVoice", false);
        lightTheme = preferences.getBoolean("isLight", true);
    }

    private void refreshSummary() {
        // The threshold is stored as a float. Its text form, for example "90.0", is cut at the dot
        // to give "90", and the label then reads "90dB".
        String vibrate = String.valueOf(preferences.getFloat("vibrate", 90));
        vibrate = vibrate.contains(".") ? vibrate.substring(0, vibrate.indexOf(".")) : vibrate;
        warningDbValue.setText(vibrate + "dB");
        // Restores the dialog position saved by saveWarningIndex, so the dialog opens on the
        // stored threshold.
        warningIndex = preferences.getInt("index", 7);
        keepScreenOnCheck.setChecked(keepScreenOnEnabled);
        saveAudioCheck.setChecked(saveAudioEnabled);
        enableWarningCheck.setChecked(warningEnabled);
    }

    private void bindViews() {
        // Every id must exist in acticity_setting. A missing view comes back as null and fails
        // later, when initPage or applyTheme first uses it.
        scrollView = findViewById(R.id.setting_scrollv_contain);
        saveAudioLayout = findViewById(R.id.setting_ll_save_audio_files);
        saveAudioCheck = findViewById(R.id.setting_cb_save_audio_files);
        saveAudioTitle = findViewById(R.id.setting_tv_save_audio_files);
        saveAudioIntro = findViewById(R.id.setting_tv_save_audio_files_intro);

        keepScreenOnLayout = findViewById(R.id.setting_ll_keep_screen_on);
        keepScreenOnCheck = findViewById(R.id.setting_cb_keep_screen_on);
        keepScreenOnTitle = findViewById(R.id.setting_tv_keep_screen_on);
        keepScreenOnIntro = findViewById(R.id.setting_tv_keep_screen_on_intro);

        enableWarningLayout = findViewById(R.id.setting_ll_enable_warning);
        enableWarningCheck = findViewById(R.id.setting_cb_enable_warning);
        enableWarningTitle = findViewById(R.id.setting_tv_enable_warning);
        enableWarningIntro = findViewById(R.id.setting_tv_enable_warning_intro);
        warningDbLayout = findViewById(R.id.setting_ll_warning_db_value);
        warningDbValue = findViewById(R.id.setting_tv_warning_db_value);
        warningDbTitle = findViewById(R.id.setting_tv_warning_db_value_title);
        warningDbTitleSub = findViewById(R.id.setting_tv_warning_db_value_title_sub);
        enableVibrateLayout = findViewById(R.id.setting_ll_enable_vibrate);
        enableVibrateSwitch = findViewById(R.id.setting_sw_enable_vibrate);
        enableVibrateTitle = findViewById(R.id.setting_tv_enable_vibrate);
        enableVibrateSub = findViewById(R.id.setting_tv_enable_vibrate_sub);
        enableVoiceLayout = findViewById(R.id.setting_ll_enable_voice);
        enableVoiceSwitch = findViewById(R.id.setting_sw_enable_voice);
        enableVoiceTitle = findViewById(R.id.setting_tv_enable_voice);
        enableVoiceSub = findViewById(R.id.setting_tv_enable_voice_sub);

        privacyPolicyView = findViewById(R.id.setting_tv_privacy_policy);
        checkUpdateView = findViewById(R.id.setting_tv_check_update);
        dividerOne = findViewById(R.id.setting_v_divider_one);
        dividerTwo = findViewById(R.id.setting_v_divider_two);
        dividerThree = findViewById(R.id.setting_v_divider_three);
        dividerFour = findViewById(R.id.setting_v_divider_four);
        dividerFive = findViewById(R.id.setting_v_divider_five);
        dividerSix = findViewById(R.id.setting_v_divider_six);
        dividerSeven = findViewById(R.id.setting_v_divider_seven);

        toolbar = findViewById(R.id.toolbar);
        // adContainer is declared by the base activity and is bound here from this layout.
        adContainer = findViewById(R.id.fl_google_ad);
    }

    private void applyTheme() {
        // Both branches restyle the same set of views: status and navigation bars, toolbar,
        // background, titles, intro texts and the seven dividers. A view added to one branch needs
        // its counterpart in the other.
        if (lightTheme) {
            StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
            StatusBarUtil.setLightMode(this);
            // Window bar colours can only be set from Lollipop on. On older devices only the
            // status-bar helper calls above take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.light_background));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.light_background_content));
                // The light status and navigation bar flags switch the system icons to dark, so
                // they stay visible on the light bar colours.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            toolbar.setTitleTextColor(Color.BLACK);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null);
            toolbar.setNavigationIcon(DrawableUtils.tintDrawable(drawable, Color.BLACK));
            toolbar.setBackgroundColor(getResources().getColor(R.color.light_background));
            scrollView.setBackgroundResource(R.color.light_background_content);
            saveAudioTitle.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            keepScreenOnTitle.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            enableWarningTitle.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            privacyPolicyView.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            checkUpdateView.setTextColor(getResources().getColor(R.color.setting_white_text_enable_color));
            saveAudioIntro.setTextColor(getResources().getColor(R.color.setting_sub_white_text_enable_color));
            keepScreenOnIntro.setTextColor(getResources().getColor(R.color.setting_sub_white_text_enable_color));
            enableWarningIntro.setTextColor(getResources().getColor(R.color.setting_sub_white_text_enable_color));
            dividerOne.setBackgroundResource(R.color.light_divider);
            dividerTwo.setBackgroundResource(R.color.light_divider);
            dividerThree.setBackgroundResource(R.color.light_divider);
            dividerFour.setBackgroundResource(R.color.light_divider);
            dividerFive.setBackgroundResource(R.color.light_divider);
            dividerSix.setBackgroundResource(R.color.light_divider);
            dividerSeven.setBackgroundResource(R.color.light_divider);
        } else {
            StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
            StatusBarUtil.setDarkMode(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.dark_background));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.dark_background_content));
                // The dark branch drops the light icon flags and sets stable and hide-navigation
                // layout flags, which returns the bar icons to light on the dark colours.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            }
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setBackgroundColor(getResources().getColor(R.color.dark_background));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null);
            toolbar.setNavigationIcon(DrawableUtils.tintDrawable(drawable, Color.WHITE));
            scrollView.setBackgroundResource(R.color.dark_background_content);
            saveAudioTitle.setTextColor(Color.WHITE);
            keepScreenOnTitle.setTextColor(Color.WHITE);
            enableWarningTitle.setTextColor(Color.WHITE);
            privacyPolicyView.setTextColor(Color.WHITE);
            checkUpdateView.setTextColor(Color.WHITE);
            saveAudioIntro.setTextColor(getResources().getColor(R.color.setting_sub_drak_text_enable_color));
            keepScreenOnIntro.setTextColor(getResources().getColor(R.color.setting_sub_drak_text_enable_color));
            enableWarningIntro.setTextColor(getResources().getColor(R.color.setting_sub_drak_text_enable_color));
            dividerOne.setBackgroundResource(R.color.dark_divider);
            dividerTwo.setBackgroundResource(R.color.dark_divider);
            dividerThree.setBackgroundResource(R.color.dark_divider);
            dividerFour.setBackgroundResource(R.color.dark_divider);
            dividerFive.setBackgroundResource(R.color.dark_divider);
            dividerSix.setBackgroundResource(R.color.dark_divider);
            dividerSeven.setBackgroundResource(R.color.dark_divider);
            // Switches the activity theme to the dark style, as the last step of the dark branch.
            setTheme(R.style.AppThemeDark);
        }
    }

    private void setupToolbar() {
        // The toolbar must become the support action bar before getSupportActionBar is used, or
        // those calls would have no bar to act on.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.action_settings));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon set by applyTheme leaves through the normal back handling.
                onBackPressed();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(this);
        // The action view is inflated without a parent. Only the gift view inside it is kept.
        View actionView = inflater.inflate(R.layout.layout_toolbar_gift_item, null);
        giftView = actionView.findViewById(R.id.iv_gift_cover);
    }

    // Enables the alert options (threshold, vibrate, voice) and tints their texts by the given state
    private void setWarningOptionsEnabled(boolean enabled) {
        // The row layouts and the switches are both disabled, so neither the row nor its control
        // can reach onClick while alerts are off.
        warningDbLayout.setEnabled(enabled);
        enableVibrateLayout.setEnabled(enabled);
        enableVoiceLayout.setEnabled(enabled);
        enableVibrateSwitch.setEnabled(enabled);
        enableVoiceSwitch.setEnabled(enabled);
        if (lightTheme) {
            warningDbTitle.setTextColor(ContextCompat.getColor(this, enabled ? R.color.setting_white_text_enable_color : R.color.setting_sub_white_text_enable_color));
            warningDbTitleSub.setTextColor(ContextCompat.getColor(this, enabled ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            enableVibrateTitle.setTextColor(ContextCompat.getColor(this, enabled ? R.color.setting_white_text_enable_color : R.color.setting_sub_white_text_enable_color));
            enableVibrateSub.setTextColor(ContextCompat.getColor(this, enabled ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            enableVoiceTitle.setTextColor(ContextCompat.getColor(this, enabled ? R.color.setting_white_text_enable_color : R.color.setting_sub_white_text_enable_color));
            enableVoiceSub.setTextColor(ContextCompat.getColor(this, enabled ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            warningDbValue.setTextColor(ContextCompat.getColor(this, enabled ? R.color.setting_white_text_enable_color : R.color.setting_sub_white_text_enable_color));
        } else {
            warningDbTitle.setTextColor(ContextCompat.getColor(this, enabled ? R.color.white : R.color.setting_sub_white_text_enable_color));
            warningDbTitleSub.setTextColor(ContextCompat.getColor(this, enabled ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            enableVibrateTitle.setTextColor(ContextCompat.getColor(this, enabled ? R.color.white : R.color.setting_sub_white_text_enable_color));
            enableVibrateSub.setTextColor(ContextCompat.getColor(this, enabled ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            enableVoiceTitle.setTextColor(ContextCompat.getColor(this, enabled ? R.color.white : R.color.setting_sub_white_text_enable_color));
            enableVoiceSub.setTextColor(ContextCompat.getColor(this, enabled ? R.color.setting_sub_white_text_enable_color : R.color.setting_sub_white_text_disable_color));
            warningDbValue.setTextColor(ContextCompat.getColor(this, enabled ? R.color.white : R.color.setting_sub_white_text_enable_color));
        }
        // A switch shows as checked only when alerts are on and its own flag is set. Disabling
        // alerts shows both switches off but keeps the stored vibrate and voice choices, which
        // return when alerts are turned back on.
        enableVibrateSwitch.setChecked(enabled && vibrateEnabled);
        enableVoiceSwitch.setChecked(enabled && voiceEnabled);
        // The subtitles are reset to their fixed strings whenever the enabled state is applied,
        // the same strings the vibrate and voice click cases set.
        enableVibrateSub.setText(getString(R.string.enable_vibrate));
        enableVoiceSub.setText(getString(R.string.enable_voice));
    }

    private void saveWarningIndex(int index) {
        // The position is saved first, so that refreshSummary and the dialog's Cancel read it
        // back.
        preferences.edit().putInt("index", index).apply();
        // Maps a list position to its threshold, which is written to the "vibrate" float and to
        // the label. Example: position 8 stores 100 and shows "100dB". A position outside 0 to 10
        // saves "index" only and leaves the float and the label unchanged.
        switch (index) {
            case 0:
                preferences.edit().putFloat("vibrate", 20).apply();
                warningDbValue.setText("20dB");
                break;
            case 1:
                preferences.edit().putFloat("vibrate", 30).apply();
                warningDbValue.setText("30dB");
                break;
            case 2:
                preferences.edit().putFloat("vibrate", 40).apply();
                warningDbValue.setText("40dB");
                break;
            case 3:
                preferences.edit().putFloat("vibrate", 50).apply();
                warningDbValue.setText("50dB");
                break;
            case 4:
                preferences.edit().putFloat("vibrate", 60).apply();
                warningDbValue.setText("60dB");
                break;
            case 5:
                preferences.edit().putFloat("vibrate", 70).apply();
                warningDbValue.setText("70dB");
                break;
            case 6:
                preferences.edit().putFloat("vibrate", 80).apply();
                warningDbValue.setText("80dB");
                break;
            case 7:
                preferences.edit().putFloat("vibrate", 90).apply();
                warningDbValue.setText("90dB");
                break;
            case 8:
                preferences.edit().putFloat("vibrate", 100).apply();
                warningDbValue.setText("100dB");
                break;
            case 9:
                preferences.edit().putFloat("vibrate", 110).apply();
                warningDbValue.setText("110dB");
                break;
            case 10:
                preferences.edit().putFloat("vibrate", 120).apply();
                warningDbValue.setText("120dB");
                break;
        }
    }

}
