/*
 * Runs a sound level meter screen. A background thread polls SoundRecorder about every 100 ms,
 * turns each amplitude into decibels, smooths it, adds the calibration offset and folds it into
 * running min, average and max fields. Each accepted sample sends a message to UiHandler on the
 * main thread, which redraws the digit images and raises vibration or sound warnings above a
 * threshold. Audio goes to one temp file per recording segment: each resume starts a new file
 * listed in amrFiles, and each pause stops the recorder and adds the segment's length to
 * amrRecordedTime. Saving merges the segments into one timestamped file when the "isMedia"
 * preference is set, stores the measurement as JSON through HistoryDao and opens HistoryActivity.
 * Refresh discards the segments and starts over, and onCreate must bind views and load preferences
 * before recording can start.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;

import cn.fenvaro.tools.soundmeter.database.HistoryDao;
import cn.fenvaro.tools.soundmeter.model.HistoryItem;
import cn.fenvaro.tools.soundmeter.model.RecordItem;
import cn.fenvaro.tools.soundmeter.utils.AudioUtils;
import cn.fenvaro.tools.soundmeter.utils.CacheFileUtils;
import cn.fenvaro.tools.soundmeter.utils.DebounceUtils;
import cn.fenvaro.tools.soundmeter.utils.DensityUtils;
import cn.fenvaro.tools.soundmeter.utils.DrawableUtils;
import cn.fenvaro.tools.soundmeter.utils.NoiseSmoother;
import cn.fenvaro.tools.soundmeter.utils.NotificationUtils;
import cn.fenvaro.tools.soundmeter.utils.SoundRecorder;
import cn.fenvaro.tools.soundmeter.views.CoordinateAxisView;
import cn.fenvaro.tools.soundmeter.views.MySpectrumView;
import cn.fenvaro.tools.soundmeter.views.RollTextView;
import cn.fenvaro.tools.soundmeter.views.SoundDiscView;

import com.fenvaro.notification.permission.helper.NotificationPermissionHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.fenvaro.android.xmlparser.AppItem;
import net.fenvaro.android.xmlparser.AppListListener;
import net.fenvaro.android.xmlparser.PromotionManager;
import net.fenvaro.android.xmlparser.RemoveAdsListener;
import net.fenvaro.android.xmlparser.ads.AdsManager;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.util.PromotionUtils;
import net.fenvaro.android.xmlparser.util.ScreenUtils;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

/**
 * Every button in the layout goes to onClick, which dispatches on view identity. Drawer menu items
 * go to onNavigationItemSelected, and the promotion app list arrives through onAppListLoaded.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AppListListener, View.OnClickListener {
    /**
     * Read by the meter thread on every pass, so it is volatile. It starts true, so the thread
     * samples as soon as it exists. Pause, save and an interrupt of the thread set it false, and
     * startRecording sets it true again.
     */
    private volatile boolean isRecording = true;
    /**
     * This is the meter thread's loop condition. Only onDestroy clears it, and the loop then ends
     * after its current sleep.
     */
    private volatile boolean isThreadRunning = true;
    /**
     * The meter thread overwrites this on every pass while recording and reads it only right after
     * writing it, so the initial value is never used in a dB calculation.
     */
    float rawAmplitude = 10000.0F;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Loaded from the "isLight" preference, defaulting to true. The toggle image and the drawer
     * theme item flip it. Digit images, icons and colours are all chosen from it when they are
     * created, so changing it needs a rebuild, which applyTheme does.
     */
    public boolean isLight;
    private NavigationView navigationView;
    private View promotionLayout;
    private ImageView promotionIcon;
    private RollTextView promotionAppInfo;
    private GiftSwitchView giftView;
    private SoundDiscView soundDiscView;
    private RelativeLayout spectrumLayout;
    private CoordinateAxisView axisView;
    private LinearLayout currentLayout, minLayout, avgLayout, maxLayout, sumLayout;
    private TextView maxUnitTv, minUnitTv, avgUnitTv;
    private ImageView themeToggleImg;
    /**
     * minDb == 0 doubles as "no sample yet" in updateStats. calibrateValue is added to every
     * smoothed reading on the meter thread, so changes to it apply from the next sample.
     */
    public float minDb = 0, avgDb = 0, maxDb = 0, allDb = 0, currentDb = 0, calibrateValue = 0;
    /**
     * Snapshot of calibrateValue taken when the calibration panel opens, restored if the user
     * cancels.
     */
    public float savedCalibrate = 0;
    private ImageView pauseImg, startImg, saveImg;
    public SharedPreferences preferences;
    private MySpectrumView spectrumView;
    private LinearLayout calibrateLayout;
    private FrameLayout calibrateCancelBtn, calibrateOkBtn;
    private ImageView calibrateAddBtn, calibrateReduceBtn;
    private TextView calibrateTv, calibrateTagTv, calibrateTipTv, okTv, cancelTv, levelTv;
    private Chronometer timeChronometer;
    private Vibrator vibrator;
    private SoundPool soundPool;
    private NotificationManager notificationManager;
    /**
     * Number of samples summed into allDb since the last reset. It is the divisor for the average
     * and also feeds the spectrum's second argument.
     */
    private int sampleCount = 0;
    private SoundRecorder recorder;

    private PowerManager.WakeLock wakeLock = null;
    String[] allPermissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * True until the first segment of a measurement starts. That start records startTime and
     * reveals the save button, and resetTimer sets the flag back to true.
     */
    boolean isFirstSave = true;
    /**
     * startTime is the wall-clock start of the first segment. amrPauseTime is the chronometer
     * reading at the last pause and is used to resume it. amrRecordedTime is the summed wall-clock
     * length of all finished segments, in milliseconds.
     */
    private long startTime, amrPauseTime, amrRecordedTime;
    /**
     * Number embedded in each temp file name. It is raised before each resume and reset to 0 on
     * refresh and save.
     */
    private int segmentIndex = 0;
    /**
     * Absolute paths of the temp segment files in recording order. mergeRecordings concatenates
     * them in this order, so the first entry must be the file whose header is kept.
     */
    private List<String> amrFiles = new ArrayList<>();
    /**
     * Built during construction on the main thread, so its handleMessage runs there even though
     * the meter thread sends the messages.
     */
    private Handler handler = new UiHandler(this);
    private AdView adView;//广告对象

    private LinearLayout adContainerOld, adContainer;//包含广告对象的容器
    /**
     * Holds at most one meter thread. startMeterThread creates it only while this is null, and
     * onDestroy nulls it after stopping the loop flag.
     */
    private Thread soundThread;

    private LinearLayout mainLayout;
    /**
     * Set by the SoundPool load-complete listener. The warning code plays the alert only after
     * this is true.
     */
    private boolean soundLoaded;

    /**
     * Puts the display back to a zero state: each digit layout shows two zero images, every
     * statistic and the recorded time return to 0, and the spectrum and dial needle are reset.
     * Zeroing minDb makes updateStats treat the next sample as the first one.
     */
    private void resetDisplay() {
        currentLayout.removeAllViews();
        minLayout.removeAllViews();
        avgLayout.removeAllViews();
        maxLayout.removeAllViews();
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Iterates the two characters of the literal, so each layout gets exactly two '0'
            // digit images. The large digits use the non-small size.
            for (int i = 0; i < "00".length(); i++) {
                layoutParams.setMargins(0, 0, 0, 0);
                currentLayout.setLayoutParams(layoutParams);
                currentLayout.addView(getLargeDigitImage("00".charAt(i), false));
            }
            for (int i = 0; i < "00".length(); i++) {
                minLayout.addView(getDigitImage("00".charAt(i)));
            }
            for (int i = 0; i < "00".length(); i++) {
                maxLayout.addView(getDigitImage("00".charAt(i)));
            }
            for (int i = 0; i < "00".length(); i++) {
                avgLayout.addView(getDigitImage("00".charAt(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Zeroing amrRecordedTime here also discards any time that pauseRecording added just
        // before, as in the refresh path.
        amrRecordedTime = 0;
        currentDb = 0;
        maxDb = 0;
        minDb = 0;
        allDb = 0;
        avgDb = 0;
        sampleCount = 0;
        spectrumView.reset();
        soundDiscView.requestZeroAngle();
    }

    /**
     * Returns silently until initSoundServices has set notificationManager and bindViews has set
     * the three buttons. It then swaps start for pause, marks recording and opens a fresh temp
     * segment.
     */
    private void startRecording() {
        if (notificationManager == null || startImg == null || pauseImg == null || saveImg == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo2);

        // The same notification id is used for the recording, paused and stopped notices in
        // onClick, so each one replaces the previous.
        NotificationUtils.showNotification(MainActivity.this, getString(R.string.app_name), getString(R.string.notification_recording), R.mipmap.noti_icon, bitmap, 62343234, notificationManager);
        bitmap.recycle();
        startImg.setVisibility(View.GONE);
        pauseImg.setVisibility(View.VISIBLE);
        isRecording = true;

        // Always record to a new temp file for this segment
        File amrFile = CacheFileUtils.createCacheFile("temp" + segmentIndex + ".amr");
        if (amrFile != null) {
            // segmentIndex goes into the name, so each resume writes its own file. startImg
            // increments it, and refresh and save reset it to 0 only after the list has been
            // emptied.
            amrFiles.add(amrFile.getAbsolutePath());
            // Stops any segment still running before the recorder is pointed at the new file.
            recorder.stop();
            startRecordingFile(amrFile);
            // Wall-clock start of this segment. pauseRecording adds now minus this value to
            // amrRecordedTime, so segments of 10 s and 20 s give 30000 ms.
            amrStartTime = System.currentTimeMillis();
            // Only the first segment of a measurement sets startTime and reveals the save button.
            // Later resumes keep the original start.
            if (isFirstSave) {
                isFirstSave = false;
                startTime = System.currentTimeMillis();
                saveImg.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.create_file_fail), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the press goes to PromotionManager rather than
        // super.onBackPressed, so the activity ends only if that call ends it.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                PromotionManager.onBackPressed(MainActivity.this);
            }
        } else
            PromotionManager.onBackPressed(MainActivity.this);
    }

    /**
     * Routes every registered button by comparing the clicked view with the bound fields. Exactly
     * one branch runs per click, and a view not listed does nothing.
     */
    @Override
    public void onClick(View view) {
        if (themeToggleImg == view) {
            isLight = !isLight;
            preferences.edit().putBoolean("isLight", isLight).apply();
            applyTheme();
        } else if (view == pauseImg) {
            // Rapid repeat taps on pause are dropped by DebounceUtils before the notification and
            // the pause run.
            if (DebounceUtils.isRapidClick()) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo2);
            NotificationUtils.showNotification(MainActivity.this, getString(R.string.app_name), getString(R.string.notification_paused), R.mipmap.noti_icon, bitmap, 62343234, notificationManager);
            bitmap.recycle();
            pauseRecording();
        } else if (view == startImg) {
            // The index is raised before the permission check, so the resumed segment writes
            // temp<N+1>.amr instead of overwriting the file just paused. checkPermissions(false)
            // then starts recording, or requests the microphone permission with request code 1.
            segmentIndex++;
            checkPermissions(false);
        } else if (view == calibrateCancelBtn) {
            spectrumLayout.setVisibility(View.VISIBLE);
            calibrateLayout.setVisibility(View.GONE);
            // Restores the value captured when the panel opened. The meter thread has been adding
            // the adjusted value live, so readings return to the old offset from the next sample.
            calibrateValue = savedCalibrate;
        } else if (view == calibrateOkBtn) {
            // Only OK persists the offset. The in-memory value is already in use, and
            // loadPreferences reads it back on the next launch.
            preferences.edit().putFloat("calibrateValue", calibrateValue).apply();
            spectrumLayout.setVisibility(View.VISIBLE);
            calibrateLayout.setVisibility(View.GONE);
        } else if (view == calibrateAddBtn) {
            // Adjustment is refused while paused, because no new samples arrive to show the
            // effect. There is no upper limit on the increase.
            if (isRecording) {
                calibrateValue++;
            } else {
                Toast.makeText(this, getString(R.string.can_not_calibrate_when_pause), Toast.LENGTH_SHORT).show();
            }
        } else if (view == calibrateReduceBtn) {
            if (isRecording) {
                // Lower floor of -30. From -29 one tap gives -30, and further taps do nothing.
                if (calibrateValue > -30) {
                    calibrateValue--;
                }
            } else {
                Toast.makeText(this, getString(R.string.can_not_calibrate_when_pause), Toast.LENGTH_SHORT).show();
            }
        } else if (view == levelTv) {
            showAboutDialog();
        } else if (view == saveImg) {
            // A running measurement is paused first so that pauseRecording closes the last segment
            // and adds its length to amrRecordedTime before the save reads it.
            if (isRecording) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.logo2);
                NotificationUtils.showNotification(MainActivity.this, getString(R.string.app_name), getString(R.string.notification_stopped), R.mipmap.noti_icon, bitmap, 62343234, notificationManager);
                bitmap.recycle();
                pauseRecording();
            }
            if (preferences != null) {
                // "tip_isMedia" defaults to true and is cleared before the dialog shows, so the
                // prompt appears once per install. The positive button also sets "isMedia", which
                // makes mergeRecordings keep the audio file.
                if (preferences.getBoolean("tip_isMedia", true)) {
                    preferences.edit().putBoolean("tip_isMedia", false).apply();
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.media_screen_on));
                    builder.setIcon(R.mipmap.logo2);
                    builder.setMessage(getString(R.string.tip_media));
                    // Both buttons save. They differ only in whether "isMedia" is turned on before
                    // the merge runs.
                    builder.setPositiveButton(getString(R.string.save), (dialog, which) -> {
                        preferences.edit().putBoolean("isMedia", true).apply();
                        saveRecording();
                        dialog.dismiss();
                    });
                    builder.setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> {
                        saveRecording();
                        dialog.dismiss();
                    });
                    // Non-cancelable, so the dialog can only close through one of the two buttons,
                    // and each of them calls saveRecording.
                    builder.setCancelable(false);
                    builder.create().show();
                } else {
                    saveRecording();
                }

            }
        }
    }

    /**
     * Runs before super.onCreate in onCreate. It makes the status bar transparent and lets the
     * layout draw behind it from Lollipop on.
     */
    private void applyWindowFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // ScreenUtils decides whether the fullscreen window flag is removed for this device.
        if (ScreenUtils.shouldClearFullscreen(this)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Recolours every themed view for the current isLight value and sets the system bar flags. It
     * then invalidates the options menu, so onPrepareOptionsMenu swaps the refresh icon, and calls
     * updateDisplay to rebuild the digit images, whose drawables are fixed at creation. It needs
     * bindViews to have run and the navigation header to exist.
     */
    private void applyTheme() {
        if (isLight) {
            StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
            StatusBarUtil.setLightMode(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.light_background_content));
            }
            soundDiscView.setImageResource(R.mipmap.second_hand);
            soundDiscView.setBackgroundResource(R.mipmap.bg_dial);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.light_background_content));
            sumLayout.setBackgroundColor(getResources().getColor(R.color.light_background));
            toolbar.setBackgroundColor(getResources().getColor(R.color.light_background));
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setNavigationIcon(R.mipmap.icon_menu);
            navigationView.setBackgroundColor(getResources().getColor(R.color.light_background_content));
            // The header's root view must be a LinearLayout for this cast. The promotion block is
            // looked up inside it.
            LinearLayout headerLayout = (LinearLayout) navigationView.getHeaderView(0);
            ConstraintLayout constraintLayout = headerLayout.findViewById(R.id.promotion_play_icon_layout);
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.light_background_content));
            RollTextView rollTextView = headerLayout.findViewById(R.id.promotion_play_icon_layout_app_info);
            rollTextView.setTextColor(getResources().getColor(R.color.dark_text_color));
            // Both states map to the same colour, so drawer item text looks the same whether
            // checked or not.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            };
            int[] colors = new int[]{
                    getResources().getColor(R.color.dark_text_color),
                    getResources().getColor(R.color.dark_text_color)
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            navigationView.setItemTextColor(colorStateList);
            minUnitTv.setTextColor(getResources().getColor(R.color.dark_text_color));
            maxUnitTv.setTextColor(getResources().getColor(R.color.dark_text_color));
            avgUnitTv.setTextColor(getResources().getColor(R.color.dark_text_color));
            calibrateTipTv.setTextColor(getResources().getColor(R.color.dark_text_color));
            calibrateTv.setTextColor(getResources().getColor(R.color.dark_text_color));
            calibrateTagTv.setTextColor(getResources().getColor(R.color.dark_text_color));
            calibrateAddBtn.setImageResource(R.drawable.add_btn_selector);
            calibrateReduceBtn.setImageResource(R.drawable.reduce_btn_selector);
            calibrateCancelBtn.setBackgroundResource(R.drawable.cancel_btn_selector);
            calibrateOkBtn.setBackgroundResource(R.drawable.ok_btn_selector);
            cancelTv.setTextColor(getResources().getColor(R.color.dark_text_color));
            okTv.setTextColor(getResources().getColor(R.color.dark_text_color));
            levelTv.setTextColor(getResources().getColor(R.color.dark_text_color));
            timeChronometer.setTextColor(getResources().getColor(R.color.dark_text_color));
            spectrumView.setIsLight(true);
            axisView.setIsLight(true);
            setTheme(R.style.NoTitleTranslucentTheme);
        } else {
            StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
            StatusBarUtil.setDarkMode(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.dark_background_content));
            }
            navigationView.setBackgroundColor(getResources().getColor(R.color.dark_background_content));
            LinearLayout headerLayout = (LinearLayout) navigationView.getHeaderView(0);
            ConstraintLayout constraintLayout = headerLayout.findViewById(R.id.promotion_play_icon_layout);
            constraintLayout.setBackgroundColor(getResources().getColor(R.color.dark_background_content));
            RollTextView rollTextView = headerLayout.findViewById(R.id.promotion_play_icon_layout_app_info);
            rollTextView.setTextColor(getResources().getColor(R.color.light_text_color));
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_focused},
                    new int[]{android.R.attr.state_focused}
            };
            int[] colors = new int[]{
                    getResources().getColor(R.color.light_text_color),
                    getResources().getColor(R.color.light_text_color)
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            navigationView.setItemTextColor(colorStateList);
            soundDiscView.setImageResource(R.mipmap.second_hand_black);
            soundDiscView.setBackgroundResource(R.mipmap.bg_dial_black);
            mainLayout.setBackgroundColor(getResources().getColor(R.color.dark_background_content));
            sumLayout.setBackgroundColor(getResources().getColor(R.color.dark_background));
            toolbar.setBackgroundColor(getResources().getColor(R.color.dark_background));
            toolbar.setTitleTextColor(Color.WHITE);
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_menu_black, null);
            toolbar.setNavigationIcon(DrawableUtils.tintDrawable(drawable, getResources().getColor(R.color.light_text_color)));
            minUnitTv.setTextColor(getResources().getColor(R.color.light_text_color));
            maxUnitTv.setTextColor(getResources().getColor(R.color.light_text_color));
            avgUnitTv.setTextColor(getResources().getColor(R.color.light_text_color));
            calibrateTipTv.setTextColor(getResources().getColor(R.color.light_text_color));
            calibrateTv.setTextColor(getResources().getColor(R.color.light_text_color));
            calibrateTagTv.setTextColor(getResources().getColor(R.color.light_text_color));
            calibrateAddBtn.setImageResource(R.drawable.add_btn_black_selector);
            calibrateReduceBtn.setImageResource(R.drawable.reduce_btn_black_selector);
            calibrateCancelBtn.setBackgroundResource(R.drawable.cancel_btn_black_selector);
            calibrateOkBtn.setBackgroundResource(R.drawable.ok_btn_black_selector);
            cancelTv.setTextColor(getResources().getColor(R.color.light_text_color));
            okTv.setTextColor(getResources().getColor(R.color.light_text_color));
            timeChronometer.setTextColor(getResources().getColor(R.color.light_text_color));
            levelTv.setTextColor(getResources().getColor(R.color.light_text_color));
            spectrumView.setIsLight(false);
            axisView.setIsLight(false);
            setTheme(R.style.AppThemeDark);
        }
        // Forces the options panel to be rebuilt, so the refresh icon matches the new theme.
        getWindow().invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
        invalidateOptionsMenu();
        updateDisplay();
    }

    /**
     * Shows one of two about layouts depending on isLight. The only button dismisses the dialog.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, 4);
        builder.setTitle(getString(R.string.about));
        if (isLight) {
            builder.setView(R.layout.about_layout_light);
        } else {
            builder.setView(R.layout.about_layout);
        }

        builder.setNegativeButton(getString(android.R.string.ok), (d, w) -> d.dismiss());
        builder.create().show();
    }

    /**
     * The listener runs once ads are removed. It hides the drawer's remove-ad item and empties and
     * hides the ad container, checking each for null first.
     */
    private void hideAds() {
        AdsManager.getInstance().removeAds(this, new RemoveAdsListener() {
            @Override
            public void onAdsRemoved() {
                if (MainActivity.this.navigationView != null) {
                    MainActivity.this.navigationView.getMenu().findItem(R.id.nva_remove_ad).setVisible(false);
                }
                if (MainActivity.this.adContainer != null) {
                    adContainer.setVisibility(View.GONE);
                    adContainer.removeAllViews();
                }
            }
        });
    }
    /**
     * Starts the single sampling thread if none exists. Later resumes reuse it because the null
     * check skips creation. The thread loops until isThreadRunning is cleared, sampling only while
     * isRecording is true and sleeping 100 ms on every pass, including passes with no sample.
     */
    private void startMeterThread() {
        if (soundThread == null) {
            soundThread = new Thread(() -> {
                while (isThreadRunning) {
                    try {
                        if (isRecording) {
                            rawAmplitude = recorder.getAmplitude();
                            // Rejects zero, negatives and values of one million or more. A silent
                            // or stopped recorder therefore adds nothing to the statistics or the
                            // sample count.
                            if (rawAmplitude > 0 && rawAmplitude < 1000000) {
                                // This is 20 * log10(amplitude) relative to an amplitude of 1. For
                                // example, 1000 gives 60 dB, 100 gives 40 dB and 1 gives 0 dB.
                                float db = (float) Math.log10(rawAmplitude / 1.0F) * 20.0F;
                                // NoiseSmoother keeps its result in a static field, and that
                                // smoothed value, not the raw dB, is what gets calibrated and
                                // displayed.
                                NoiseSmoother.smooth(db);
                                currentDb = NoiseSmoother.smoothedValue + calibrateValue;
                                soundDiscView.postRedraw();
                                // The first argument is normalised against a full scale of 120, so
                                // 60 dB becomes 0.5. The second uses integer division:
                                // sampleCount 0–9 gives 1 and sampleCount 10–19 gives 2. With the
                                // 100 ms sleep below, it steps up about once per ten samples.
                                spectrumView.addSample((currentDb / 120), (sampleCount / 10) + 1);
                                // The sum and the count are both updated before updateStats, which
                                // divides one by the other to get the average.
                                allDb += currentDb;
                                sampleCount++;
                                updateStats(currentDb);
                            }
                        }
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isRecording = false;
                    }
                }
            });
            soundThread.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PromotionManager.onActivityResult(this, requestCode, resultCode);
        // A result for request code 99 re-runs the permission check, which starts recording if the
        // microphone permission is now held.
        if (requestCode == 99) {
            checkPermissions(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are applied before super.onCreate and setContentView, so they are set
        // before the content is attached.
        applyWindowFlags();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views are bound before initAll, because the theme, the listeners and startRecording all
        // dereference them.
        bindViews();
        initAll();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem menuItem = menu.findItem(R.id.ml_menu_gift);
        // The gift is refreshed only when PromotionUtils reports a promotion. The gift menu item
        // itself is hidden either way.
        if (PromotionUtils.checkPromotion(this)) {
            PromotionManager.updateGift();
        }
        menuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (giftView != null) {
            giftView.release();
        }
        try {
            if (notificationManager != null) {
                // Cancelling all notifications also removes the recording or paused notice posted
                // under the shared id.
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any temp segment files that were not merged are deleted here. deleteFiles also empties
        // the list.
        if (amrFiles != null) {
            deleteFiles(amrFiles);
        }
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }

        if (adContainerOld != null) {
            adContainerOld.removeAllViews();
            adContainerOld = null;
        }

        // Clearing the flag lets the meter thread finish after its current sleep. Nothing
        // interrupts it.
        if (soundThread != null) {
            isThreadRunning = false;
            soundThread = null;
        }

        if (soundPool != null) {
            soundPool.release();
        }

        if (recorder != null) {
            recorder.stop();
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }

        // Drops queued display updates so they do not run after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        PromotionManager.release();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // Saves the current offset for a possible cancel, then replaces the spectrum panel with
        // the calibration panel.
        if (id == R.id.nav_calibrate) {
            savedCalibrate = calibrateValue;
            spectrumLayout.setVisibility(View.GONE);
            calibrateLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.nav_theme) {
            // 在当前页面切换亮/暗主题，根据当前状态反向切换
            isLight = !isLight;
            preferences.edit().putBoolean("isLight", isLight).apply();
            applyTheme();
        } else if (id == R.id.nav_setting) {
            final Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            // showInterstitial returns whether an ad is shown. If it is, the callback opens the
            // screen afterwards. If not, the screen opens at once, so it opens exactly once either
            // way.
            if (!AdsManager.getInstance().showInterstitial(() -> startActivity(intent))) {
                startActivity(intent);
            }
        } else if (id == R.id.nav_rate) {
            PromotionUtils.rate(MainActivity.this);
        } else if (id == R.id.nav_about) {
            showAboutDialog();
        } else if (id == R.id.nav_history) {
            final Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
            if (!AdsManager.getInstance().showInterstitial(() -> startActivity(intent))) {
                startActivity(intent);
            }
        } else if (id == R.id.nva_remove_ad) {
            hideAds();
        } else if (id == R.id.nav_recommend) {
            Intent intent = new Intent(MainActivity.this, GiftWithGameActivity.class);
            startActivity(intent);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // checkPermissions(true) runs first and requests the permission when it is missing, so a
        // missing permission blocks the refresh even on a rapid click. With the permission held, a
        // rapid click is ignored.
        if (id == R.id.action_refresh && checkPermissions(true) && !DebounceUtils.isRapidClick()) {
            // The order matters here. Pausing stops the recorder and closes the segment, the files
            // are then deleted, and resetDisplay zeroes the time that pauseRecording just added
            // before a fresh segment starts at index 0.
            pauseRecording();
            resetTimer();
            // Starting a new measurement — delete any previous temp files
            deleteFiles(amrFiles);
            amrFiles.clear();
            segmentIndex = 0;
            resetDisplay();
            startRecording();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the wake lock is released on pause. The recorder and the meter thread keep running
        // in the background.
        if (preferences != null && preferences.getBoolean("isScreenOn", true)) {
            wakeLock.release();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem item = menu.findItem(R.id.action_refresh);
            // Picks the refresh icon that matches the theme. A missing menu item only logs the
            // NullPointerException.
            if (isLight) {
                item.setIcon(R.mipmap.icon_refresh);
            } else {
                item.setIcon(R.mipmap.icon_refresh_black);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from checkPermissions, and any other code is ignored.
        if (requestCode == 1) {
            for (int i = 0; i < grantResults.length; i++) {
                // Each granted entry starts recording, and the list holds one permission.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    String msg = String.format(getString(R.string.microphone_permission), getString(R.string.app_name));
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getString(R.string.hint));
                    builder.setIcon(R.mipmap.logo2);
                    builder.setMessage(msg);
                    // A copy of the loop index that the dialog lambda can capture.
                    int index = i;
                    builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        // When the system will not show a rationale again, the user is sent to
                        // this app's settings screen. Otherwise the permission is requested again
                        // through checkPermissions(false).
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                            startActivity(createAppSettingsIntent());
                        } else {
                            checkPermissions(false);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancle), null);
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PromotionManager.onResume(MainActivity.this);
        // The lock is not reference-counted, so acquiring here after initSoundServices has already
        // acquired it still needs only the one release in onPause.
        if (preferences != null && preferences.getBoolean("isScreenOn", true) && wakeLock != null) {
            wakeLock.acquire();
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PromotionManager.onStart(this);
    }

    /**
     * Holds the activity weakly and, for each updateStats message, evaluates the warning rules and
     * redraws the calibration label, the level text and all four digit rows. It runs about once
     * per accepted sample, roughly every 100 ms while recording.
     */
    private class UiHandler extends Handler {
        private WeakReference<MainActivity> activityRef;

        private UiHandler(MainActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // A cleared reference skips the whole update.
            MainActivity activity = this.activityRef.get();
            if (activity != null) {
                // Above the threshold: warn at once, warn again 5s after the last warning,
                // stop vibrating between 1.5s and 5s after it.
                // Below the threshold: stop vibrating.

                if (activity.currentDb >= activity.preferences.getFloat("vibrate", 90) && activity.preferences.getFloat("vibrate", 90) != 0) {
                    if (activity.lastWarningTime == 0) {
                        // First warning
                        if (activity.preferences.getBoolean("isEnableWarning", false) &&
                                activity.preferences.getBoolean("isEnableVibrate", true)) {
                            if (activity.vibrator == null) {
                                activity.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                            }
                            // A repeat index of 2 makes the vibrator keep repeating the pattern
                            // from its third entry until cancel is called, which happens in the
                            // 1.5–5 s window, below the threshold, on pause or on destroy.
                            activity.vibrator.vibrate(new long[]{100, 400, 100, 400}, 2);
                        }
                        // Initialize SoundPool if needed, then play when loaded
                        if (activity.preferences.getBoolean("isEnableWarning", false) &&
                                activity.preferences.getBoolean("isEnableVoice", false)) {
                            // A SoundPool is created here only if none exists. Playback waits for
                            // the loaded flag, so a warning raised before loading finishes plays
                            // no sound.
                            if (activity.soundPool == null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    activity.soundPool = new SoundPool.Builder().setMaxStreams(1).build();
                                } else {
                                    activity.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
                                }
                                activity.soundPool.load(activity, R.raw.alert_sound, 1);
                                activity.soundPool.setOnLoadCompleteListener((sp, id, status) -> {
                                    activity.soundLoaded = true;
                                });
                            }
                            if (activity.soundLoaded) {
                                activity.soundPool.play(1, 1.0f, 1.0f, 1, 0, 1.0f);
                            }
                        }
                        activity.lastWarningTime = System.currentTimeMillis();
                    } else if ((System.currentTimeMillis() - activity.lastWarningTime) > 1500) {
                        // Continuous — check if we should re-trigger
                        if ((System.currentTimeMillis() - activity.lastWarningTime) >= 5000) {
                            if (activity.preferences.getBoolean("isEnableWarning", false) &&
                                    activity.preferences.getBoolean("isEnableVibrate", true)) {
                                if (activity.vibrator == null) {
                                    activity.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                }
                                activity.vibrator.vibrate(new long[]{100, 400, 100, 400}, 2);
                            }
                            if (activity.preferences.getBoolean("isEnableWarning", false) &&
                                    activity.preferences.getBoolean("isEnableVoice", false)) {
                                if (activity.soundPool == null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        activity.soundPool = new SoundPool.Builder().setMaxStreams(1).build();
                                    } else {
                                        activity.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
                                    }
                                    activity.soundPool.load(activity, R.raw.alert_sound, 1);
                                    activity.soundPool.setOnLoadCompleteListener((sp, id, status) -> {
                                        activity.soundLoaded = true;
                                    });
                                }
                                if (activity.soundLoaded) {
                                    activity.soundPool.play(1, 1.0f, 1.0f, 1, 0, 1.0f);
                                }
                            }
                            activity.lastWarningTime = System.currentTimeMillis();
                        } else {
                            // Between 1.5s and 5s — stop vibrating, wait
                            if (activity.vibrator != null) {
                                activity.vibrator.cancel();
                                activity.vibrator = null;
                            }
                        }
                    }
                } else {
                    // Dropped below threshold — stop warning
                    // lastWarningTime is not reset here
                    if (activity.vibrator != null) {
                        activity.vibrator.cancel();
                        activity.vibrator = null;
                    }
                }

                // Shows the uncalibrated reading and the offset, both truncated to int. For
                // example, currentDb 65 with calibrateValue 3 gives "(62+3)" followed by the dB
                // unit string.
                String caliTitle = "(" + (int) (activity.currentDb - activity.calibrateValue) + activity.formatCalibrateOffset() + ")" + activity.getString(R.string.db);
                activity.calibrateTv.setText(caliTitle);
                activity.levelTv.setText(activity.getLevelText(activity.currentDb));

                String minVal = String.valueOf((int) activity.minDb);
                String avgVal = String.valueOf((int) activity.avgDb);
                String maxVal = String.valueOf((int) activity.maxDb);
                String currentVal = String.valueOf((int) activity.currentDb);
                activity.minLayout.removeAllViews();
                activity.avgLayout.removeAllViews();
                activity.maxLayout.removeAllViews();
                activity.currentLayout.removeAllViews();
                try {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    int i;
                    for (i = 0; i < currentVal.length(); i++) {
                        // A value of three or more characters, such as 105, gets small digits with
                        // a 16 px right margin. A value such as 99 gets the large digits with no
                        // margin.
                        if (currentVal.length() >= 3) {
                            layoutParams.setMargins(0, 0, 16, 0);
                            activity.currentLayout.setLayoutParams(layoutParams);
                            activity.currentLayout.addView(activity.getLargeDigitImage(currentVal.charAt(i), true));
                        } else {
                            layoutParams.setMargins(0, 0, 0, 0);
                            activity.currentLayout.setLayoutParams(layoutParams);
                            activity.currentLayout.addView(activity.getLargeDigitImage(currentVal.charAt(i), false));
                        }
                    }
                    for (i = 0; i < minVal.length(); i++) {
                        activity.minLayout.addView(activity.getDigitImage(minVal.charAt(i)));
                    }
                    for (i = 0; i < maxVal.length(); i++) {
                        activity.maxLayout.addView(activity.getDigitImage(maxVal.charAt(i)));
                    }
                    for (i = 0; i < avgVal.length(); i++) {
                        activity.avgLayout.addView(activity.getDigitImage(avgVal.charAt(i)));
                    }
                } catch (Exception e) {
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                }
            }
        }
    }

    /**
     * With checkOnly true, this only checks. With checkOnly false, it also starts recording when
     * every permission is held. If any permission is missing, it requests them with request code
     * 1 and returns false. onRequestPermissionsResult handles that code.
     */
    private boolean checkPermissions(boolean checkOnly) {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : allPermissions) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (!missingPermissions.isEmpty()) {
            // Only the missing permissions are requested. The result arrives in
            // onRequestPermissionsResult under request code 1.
            ActivityCompat.requestPermissions(MainActivity.this, missingPermissions.toArray(new String[missingPermissions.size()]), 1);
            return false;
        }
        if (!checkOnly) {
            startRecording();
        }
        return true;
    }

    /**
     * Registers this activity for every button that onClick handles. Drawer items are wired
     * separately in setupDrawer.
     */
    private void setClickListeners() {
        saveImg.setOnClickListener(this);
        themeToggleImg.setOnClickListener(this);
        pauseImg.setOnClickListener(this);
        startImg.setOnClickListener(this);
        levelTv.setOnClickListener(this);
        calibrateCancelBtn.setOnClickListener(this);
        calibrateOkBtn.setOnClickListener(this);
        calibrateAddBtn.setOnClickListener(this);
        calibrateReduceBtn.setOnClickListener(this);
    }

    private void setupDrawer() {
        setSupportActionBar(toolbar);

        // These callbacks act only in the light theme. The status bar switches to dark mode while
        // the drawer is open or partly open, and back to light mode when it is closed.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                if (isLight) {
                    StatusBarUtil.setLightMode(MainActivity.this);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if (isLight) {
                    StatusBarUtil.setDarkMode(MainActivity.this);
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float offset) {
                if (isLight) {
                    // Light mode applies when an end-side drawer is open or the slide offset is 0.
                    // Any positive offset switches to dark mode.
                    if (drawerLayout.isDrawerOpen(GravityCompat.END) || offset <= 0) {
                        StatusBarUtil.setLightMode(MainActivity.this);
                    } else {
                        StatusBarUtil.setDarkMode(MainActivity.this);
                    }
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        toolbar.setNavigationOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // A null tint list lets drawer icons keep their own colours.
        navigationView.setItemIconTintList(null);
        //设置向导菜单项点击监听器
        navigationView.setNavigationItemSelectedListener(this);

        promotionLayout = navigationView.getHeaderView(0).findViewById(R.id.promotion_play_icon_layout);
        promotionIcon = navigationView.getHeaderView(0).findViewById(R.id.promotion_play_icon_layout_icon);
        promotionAppInfo = navigationView.getHeaderView(0).findViewById(R.id.promotion_play_icon_layout_app_info);
        PromotionUtils.checkPromotion(this);
        // The recommend item is always hidden, whatever checkPromotion found.
        navigationView.getMenu().findItem(R.id.nav_recommend).setVisible(false);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void initSoundServices() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A screen-bright wake lock keeps the display on while measuring. Whether it is held
        // follows the "isScreenOn" preference, which defaults to true.
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Lock");
        // Without reference counting, the acquire here and the one in onResume need only a single
        // release in onPause. Both follow "isScreenOn", as onPause does.
        wakeLock.setReferenceCounted(false);
        // The first acquire happens here, and onResume acquires again. Because the lock is not
        // counted, the single release in onPause balances both.
        if (preferences.getBoolean("isScreenOn", true)) {
            wakeLock.acquire();
        }
        // Builder on Lollipop and later, the legacy constructor before, each with one stream, so a
        // new alert replaces one still playing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.soundPool = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        }
        // Loading is asynchronous, and soundLoaded becomes true only when the listener fires.
        if (soundPool != null) {
            soundPool.load(this, R.raw.alert_sound, 1);
            soundPool.setOnLoadCompleteListener((sp, sampleId, status) -> soundLoaded = true);
        }
    }

    /**
     * The order is required. Preferences come first because the theme and the wake lock read them,
     * the recorder must exist before checkPermissions can start recording, and initSoundServices
     * must set notificationManager first, or startRecording returns without effect.
     */
    private void initAll() {
        loadPreferences();
        initSoundDisc();
        applyTheme();
        NotificationPermissionHelper.request(this);
        initSoundServices();
        initAds();
        checkPermissions(false);
        setupDrawer();
        setClickListeners();
    }

  private void initSoundDisc() {
        recorder = new SoundRecorder();
        soundDiscView.setMainActivity(this);
        // The dial is a square two-thirds of the screen width. A 1080 px wide screen gives 720×720
        // px, centred in its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (DensityUtils.getScreenWidth(this) / 1.5), (int) (DensityUtils.getScreenWidth(this) / 1.5));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        soundDiscView.setLayoutParams(layoutParams);
        spectrumView.setMainActivity(this);
        axisView.setMainActivity(this);
    }

    private void loadPreferences() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The calibration offset defaults to 0 and the light theme is the default.
        calibrateValue = preferences.getFloat("calibrateValue", 0.0f);
        isLight = preferences.getBoolean("isLight", true);
    }

    private void bindViews() {
        // This view is inflated from a separate layout and is not attached to any parent here. It
        // is used only for release in onDestroy.
        giftView = LayoutInflater.from(this).inflate(R.layout.layout_toolbar_gift_item, null).findViewById(R.id.iv_gift_cover);
        toolbar = findViewById(R.id.toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        soundDiscView = findViewById(R.id.soundDiscView);
        spectrumLayout = findViewById(R.id.rl_mySpectrumView);
        spectrumView = findViewById(R.id.mySpectrumView);
        axisView = findViewById(R.id.coordinateAxisView);
        currentLayout = findViewById(R.id.current_tv_layout);
        minLayout = findViewById(R.id.min_tv_layout);
        avgLayout = findViewById(R.id.avg_tv_layout);
        maxLayout = findViewById(R.id.max_tv_layout);
        maxUnitTv = findViewById(R.id.max_unit_tv);
        minUnitTv = findViewById(R.id.min_unit_tv);
        avgUnitTv = findViewById(R.id.avg_unit_tv);
        sumLayout = findViewById(R.id.sum_layout);
        themeToggleImg = findViewById(R.id.black_white_img);
        pauseImg = findViewById(R.id.pause_img);
        startImg = findViewById(R.id.start_img);
        saveImg = findViewById(R.id.save_img);
        timeChronometer = findViewById(R.id.time_tv);
        calibrateLayout = findViewById(R.id.calibrate_layout);
        calibrateCancelBtn = findViewById(R.id.calibrate_cancel_btn);
        calibrateOkBtn = findViewById(R.id.calibrate_ok_btn);
        calibrateAddBtn = findViewById(R.id.calibrate_add_btn);
        calibrateReduceBtn = findViewById(R.id.calibrate_reduce_btn);
        calibrateTv = findViewById(R.id.calibrate_tv);
        calibrateTagTv = findViewById(R.id.calibrate_tag_tv);
        calibrateTipTv = findViewById(R.id.calibrate_tip_tv);
        okTv = findViewById(R.id.ok_tv);
        cancelTv = findViewById(R.id.cancel_tv);
        levelTv = findViewById(R.id.level_tv);
        adContainer = findViewById(R.id.main_ll_google_ad);
        mainLayout = findViewById(R.id.main_layout);
    }

    /**
     * Swaps the buttons, stops vibration, stops sampling and the recorder, and freezes the
     * chronometer. It then records the figures that the next resume and the save need.
     */
    private void pauseRecording() {
        pauseImg.setVisibility(View.GONE);
        startImg.setVisibility(View.VISIBLE);
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        // Clearing this flag first stops the meter thread from calling getAmplitude on the
        // recorder as it stops.
        isRecording = false;
        recorder.stop();
        timeChronometer.stop();
        // The chronometer reading at the pause. For example, a base set at T and a pause at T+30 s
        // give 30000, and the next resume sets the base to now minus 30000, so the display
        // continues from 0:30.
        amrPauseTime = SystemClock.elapsedRealtime() - timeChronometer.getBase();
        // Adds this segment's wall-clock length. Calling it again without a new segment adds again
        // from the same amrStartTime, which is why refresh zeroes the total afterwards.
        amrRecordedTime = (System.currentTimeMillis() - amrStartTime) + amrRecordedTime;
    }

    /**
     * Redraws the four digit rows from the current statistics on the main thread without touching
     * the warning logic. With every value at 0, each row shows a single '0'.
     */
    private void updateDisplay() {
        String minVal = String.valueOf((int) minDb);
        String avgVal = String.valueOf((int) avgDb);
        String maxVal = String.valueOf((int) maxDb);
        String currentVal = String.valueOf((int) currentDb);
        minLayout.removeAllViews();
        avgLayout.removeAllViews();
        maxLayout.removeAllViews();
        currentLayout.removeAllViews();
        try {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            for (int i = 0; i < currentVal.length(); i++) {
                if (currentVal.length() >= 3) {
                    layoutParams.setMargins(0, 0, 16, 0);
                    currentLayout.setLayoutParams(layoutParams);
                    currentLayout.addView(getLargeDigitImage(currentVal.charAt(i), true));
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                    currentLayout.setLayoutParams(layoutParams);
                    currentLayout.addView(getLargeDigitImage(currentVal.charAt(i), false));
                }
            }
            for (int i = 0; i < minVal.length(); i++) {
                minLayout.addView(getDigitImage(minVal.charAt(i)));
            }
            for (int i = 0; i < maxVal.length(); i++) {
                maxLayout.addView(getDigitImage(maxVal.charAt(i)));
            }
            for (int i = 0; i < avgVal.length(); i++) {
                avgLayout.addView(getDigitImage(avgVal.charAt(i)));
            }
        } catch (Exception e) {
            // A message from the exception is shown as a toast before the activity restarts
            // itself.
            if (e.getMessage() != null) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Makes the next startRecording a fresh start, with a new startTime and the chronometer at
     * 00:00. The save button becomes INVISIBLE rather than GONE, so it keeps its space in the
     * layout.
     */
    public void resetTimer() {
        isFirstSave = true;
        amrPauseTime = 0;
        timeChronometer.setBase(SystemClock.elapsedRealtime());
        // The button stays hidden until the first segment of the next measurement starts.
        saveImg.setVisibility(View.INVISIBLE);
    }

    /**
     * Compares the last three characters, case-sensitively, so ".../x.amr" gives true. A path
     * shorter than three characters throws.
     */
    private boolean isAmrFile(String path) {
        return path.substring(path.length() - 3, path.length()).equals("amr");
    }

    private void saveRecording() {
        // From Marshmallow on, nothing is saved unless AudioUtils.isMicAvailable returns true. In
        // that case the segments and the display are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AudioUtils.isMicAvailable(MainActivity.this)) {
            return;
        }
        String tempFilePath = mergeRecordings();
        // The list is emptied whatever mergeRecordings returned. segmentIndex restarts at 0
        // because the next temp names may reuse numbers now.
        if (amrFiles != null) {
            amrFiles.clear();
        }
        segmentIndex = 0;
        // Measured from the first segment's start, not from the recorded total. A save within 1 s
        // of starting only shows a toast, although the temp files have already been merged or
        // deleted.
        if (System.currentTimeMillis() - startTime < 1000) {
            Toast.makeText(this, getString(R.string.time_too_short), Toast.LENGTH_SHORT).show();
        } else {
            // The record is built before resetDisplay runs at the end, so it captures the
            // statistics of the finished measurement.
            RecordItem recordItem = new RecordItem();
            recordItem.setStartTime(startTime);
            recordItem.setDuration(amrRecordedTime);
            // The level label comes from the average, not from the last reading.
            recordItem.setStatus(getLevelText(avgDb));
            recordItem.setMinValue(minDb);
            recordItem.setAvgValue(avgDb);
            recordItem.setMaxValue(maxDb);
            // This is null when "isMedia" is off or the merge failed, so the history entry then
            // has no audio path.
            recordItem.setPath(tempFilePath);

            HistoryItem historyItem = new HistoryItem();
            historyItem.setHistoryJson(new Gson().toJson(recordItem));
            // The whole RecordItem is serialised with Gson into a single JSON field of the history
            // row.
            HistoryDao.getInstance(this).add(historyItem);

            final Intent intent = new Intent(this, HistoryActivity.class);
            // The same interstitial-then-open pattern as the drawer items, so HistoryActivity
            // opens once, either after the ad or directly.
            if (!AdsManager.getInstance().showInterstitial(() -> startActivity(intent))) {
                startActivity(intent);
            }
        }
        // Reset runs on both the short and the saved paths, leaving a zero display, a stopped
        // meter and the save button hidden.
        isRecording = false;
        resetDisplay();
        resetTimer();
    }

    /**
     * Returns the path of the merged file, or null when nothing is kept. With "isMedia" off, the
     * temp files are deleted and null is returned. Otherwise one segment is copied byte for byte,
     * while several are concatenated with each later segment's leading bytes dropped. On success
     * the temp files are deleted; on a failure a toast is shown and null is returned before that
     * deletion.
     */
    private String mergeRecordings() {
        // "isMedia" defaults to false, so audio is kept only after the user has opted in through
        // the first-save dialog or elsewhere.
        if (!preferences.getBoolean("isMedia", false)) {
            // 删除文件操作
            deleteFiles(amrFiles);
            return null;
        } else {
            // No segments means nothing to merge.
            if (amrFiles != null && amrFiles.size() <= 0) {
                return null;
            }
            // Names have one-second resolution, so two saves within the same second map to the
            // same file, and createRecordFile deletes the earlier one.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String time = sdf.format(new Date(System.currentTimeMillis()));
            String amrStr = getExternalFilesDir("sound_meter") + "/" + time + ".amr";
            File amrFile = createRecordFile(amrStr);
            // With one segment a plain copy is enough, because there is no second header to strip.
            if (amrFiles.size() == 1) {
                File file = new File(amrFiles.get(0));
                if (file.exists()) {
                    if (amrFile != null) {
                        FileInputStream fileInputStream;
                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(amrFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        if (fileOutputStream != null) {
                            try {
                                fileInputStream = new FileInputStream(file);
                                // The buffer is sized from available(). For an empty file that
                                // size is 0, read on a zero-length array returns 0, and the loop
                                // copies nothing.
                                int length = fileInputStream.available();
                                byte[] bytes = new byte[length];
                                // The loop copies until read reports no more bytes. Any exception
                                // returns null before the output is flushed or closed.
                                while ((length = fileInputStream.read(bytes)) > 0) {
                                    fileOutputStream.write(bytes, 0, length);
                                }
                                fileInputStream.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                                return null;
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                                return null;
                            }
                            if (fileOutputStream != null) {
                                try {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                } catch (IOException e) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                    return null;
                }
            } else {
                // Multi-segment merge. The first file is copied whole, and each later one is
                // appended with its first bytes removed.
                if (amrFile != null) {
                    FileOutputStream fileOutputStream;
                    try {
                        fileOutputStream = new FileOutputStream(amrFile);
                    } catch (FileNotFoundException e) {
                        fileOutputStream = null;
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                        return null;
                    }
                    if (fileOutputStream != null) {
                        FileInputStream fileInputStream;
                        try {
                            // Files are read in list order, which is recording order, so the
                            // merged audio follows the pauses and resumes.
                            for (int t = 0; t < amrFiles.size(); t++) {
                                File file = new File(amrFiles.get(t));
                                fileInputStream = new FileInputStream(file);
                                int length = fileInputStream.available();
                                byte[] bytes = new byte[length];
                                // Only the first segment keeps its header, so the output starts
                                // with exactly one header.
                                if (t == 0) {
                                    while ((length = fileInputStream.read(bytes)) > 0) {
                                        fileOutputStream.write(bytes, 0, length);
                                    }
                                } else {
                                    // Later segments skip their file header
                                    while ((length = fileInputStream.read(bytes)) > 0) {
                                        // The offset applies to every chunk read from a later
                                        // segment. A 1,000-byte segment read in one call appends
                                        // bytes 9 to 999, which is 991 bytes.
                                        if (isAmrFile(amrStr)) {
                                            if (length > 9) fileOutputStream.write(bytes, 9, length - 9);
                                        } else {
                                            if (length > 5) fileOutputStream.write(bytes, 5, length - 5);
                                        }
                                    }
                                }
                                fileInputStream.close();
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                            return null;
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                            return null;
                        }
                        if (fileOutputStream != null) {
                            try {
                                fileOutputStream.flush();
                                fileOutputStream.close();
                            } catch (IOException e) {
                                Toast.makeText(getApplicationContext(), getString(R.string.save_fail), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
            // Reached only when no step returned early. It deletes the temp segments and empties
            // amrFiles before returning the kept path.
            deleteFiles(amrFiles);
            return amrStr;
        }
    }

    /**
     * Builds an intent for this package's system app-details screen, where the microphone
     * permission can be granted by hand. NEW_TASK is added to its flags.
     */
    private Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    /**
     * Truncates toward zero and always shows a sign for non-negative values. For example, 3 gives
     * "+3", 0 gives "+0" and -2.7 gives "-2".
     */
    private String formatCalibrateOffset() {
        if (calibrateValue >= 0) {
            return "+" + (int) calibrateValue;
        }
        return String.valueOf((int) calibrateValue);
    }

    /**
     * Maps a reading to a label in 10 dB bands. For example, 65 gives level_60 and 120 or more
     * gives level_120. Readings below 20, including negative ones, share the level_20 label with
     * the 20–29 band.
     */
    private String getLevelText(float db) {
        if (db < 20) {
            return getString(R.string.level_20);
        }
        // This band returns the same label as the one above.
        if (db < 30) {
            return getString(R.string.level_20);
        }
        if (db < 40) {
            return getString(R.string.level_30);
        }
        if (db < 50) {
            return getString(R.string.level_40);
        }
        if (db < 60) {
            return getString(R.string.level_50);
        }
        if (db < 70) {
            return getString(R.string.level_60);
        }
        if (db < 80) {
            return getString(R.string.level_70);
        }
        if (db < 90) {
            return getString(R.string.level_80);
        }
        if (db < 100) {
            return getString(R.string.level_90);
        }
        if (db < 110) {
            return getString(R.string.level_100);
        }
        if (db < 120) {
            return getString(R.string.level_110);
        }
        return getString(R.string.level_120);
    }

    /**
     * Runs on the meter thread after allDb and sampleCount include the new sample. For example,
     * samples 50, 60 and 40 give min/avg/max of 50/50/50, then 50/55/60 (110 / 2), then 40/50/60
     * (150 / 3).
     */
    private void updateStats(float db) {
        // A zero minimum is taken to mean no data. If a sample is itself 0 dB, minDb stays 0, and
        // the next sample seeds min, average and max again.
        if (minDb == 0) {
            minDb = db;
            avgDb = db;
            maxDb = db;
        } else {
            // Min and max only move outward. resetDisplay is the only place that brings them back
            // to 0.
            if (db < minDb) {
                minDb = db;
            }
            if (db > maxDb) {
                maxDb = db;
            }
            // sampleCount was already incremented by the caller for this sample, so it is at least
            // 1 here.
            // allDb holds calibrated values, so the average includes the calibration offset.
            avgDb = allDb / sampleCount;
        }
        // One empty message per sample asks UiHandler to redraw and to check the warning threshold
        // on the main thread.
        handler.sendEmptyMessage(0);
    }

    /**
     * Starts loading the promotion app list from the given path. The result comes back through
     * onAppListLoaded.
     */
    public void initAds() {
        PromotionManager.init(this, "/ToolAppList.xml");
        PromotionManager.setAppListListener(this, this);
        PromotionManager.loadAppList(this);
        // The remove-ad item starts hidden here. hideAds also hides it.
        navigationView.getMenu().findItem(R.id.nva_remove_ad).setVisible(false);
    }

    @Override
    public boolean onAppListLoaded(ArrayList<AppItem> appList) {
        PromotionManager.setAppList(appList);
        invalidateOptionsMenu();
        return true;
    }

    /**
     * Builds one small digit image at its natural size, choosing the light or dark drawable from
     * isLight. A character outside 0–9, such as '-', gives an ImageView with no image.
     */
    private ImageView getDigitImage(char digit) {
        ImageView iv = new ImageView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // There is no default case, so unknown characters fall through with no image set.
        switch (digit) {
            case '0':
                if (isLight) {
                    iv.setImageResource(R.mipmap.icon_number_min_0);
                } else {
                    iv.setImageResource(R.mipmap.icon_number_min_black_0);
                }
                break;
            case '1':
                if (isLight) {
                    iv.setImageResource(R.mipmap.icon_number_min_1);
                } else {
                    iv.setImageResource(R.mipmap.icon_number_min_black_1);
                }
                break;
            case '2':
                if (isLight) {
                    iv.setImageResource(R.mipmap.icon_number_min_2);
                } else {
                    iv.setImageResource(R.mipmap.icon_number_min_black_2);
                }
                break;
            case '3':
                if (isLight) {
                    iv.setImageResource(R.mipmap.icon_number_min_3);
                } else {
                    iv.setImageResource(R.mipmap.icon_number_min_black_3);
                }
                break;
            case '4':
                if (isLight) {
                    iv.setImageResource(R.mipmap.icon_number_min_4);
                } else {
                    iv.setImageResource(R.mipmap.icon_number_min_black_4);
                }
                break;
            case '5':
                if (isLight) {
                    iv.setImageResource(R.mipmap.icon_number_min_5);
                } else {
                    iv.setImageResource(R.mipmap.icon_number_min_black_5);
                }
                break;
            case '6':
                if (isLight) {
                    iv.setImageResource(R.mipmap.icon_number_min_6);
                } else {
                    iv.setImageResource(R.mipmap.icon_number_min_black_6);
                }
                break;
            case '7':
                if (isLight) {
                    iv.setImageResource(R.mipmap.icon_number_min_7);
                } else {
                    iv.setImageResource(R.mipmap.icon_number_min_black_7);
                }
                break;
            case '8':
                if (isLight) {
                    iv.setImageResource(R.mipmap.icon_number_min_8);
                } else {
                    iv.setImageResource(R.mipmap.icon_number_min_black_8);
                }
                break;
            case '9':
                if (isLight) {
                    iv.setImageResource(R.mipmap.icon_number_min_9);
                } else {
                    iv.setImageResource(R.mipmap.icon_number_min_black_9);
                }
                break;
        }
        iv.setLayoutParams(lp);
        return iv;
    }

    /**
     * Builds one large digit sized from the screen width. The smaller size is used for
     * three-character readings.
     */
    private ImageView getLargeDigitImage(char digit, boolean small) {
        try {
            ImageView iv = new ImageView(this);
            // With small, the digits are smaller. On a 1080 px wide screen that is 77×98 px,
            // against 90×120 px without it.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(small ? DensityUtils.getScreenWidth(this) / 14 : DensityUtils.getScreenWidth(MainActivity.this) / 12,
                    small ? DensityUtils.getScreenWidth(this) / 11 : DensityUtils.getScreenWidth(MainActivity.this) / 9);
            switch (digit) {
                case '0':
                    if (isLight) {
                        iv.setImageResource(R.mipmap.icon_number_0);
                    } else {
                        iv.setImageResource(R.mipmap.icon_number_black_0);
                    }
                    break;
                case '1':
                    if (isLight) {
                        iv.setImageResource(R.mipmap.icon_number_1);
                    } else {
                        iv.setImageResource(R.mipmap.icon_number_black_1);
                    }
                    break;
                case '2':
                    if (isLight) {
                        iv.setImageResource(R.mipmap.icon_number_2);
                    } else {
                        iv.setImageResource(R.mipmap.icon_number_black_2);
                    }
                    break;
                case '3':
                    if (isLight) {
                        iv.setImageResource(R.mipmap.icon_number_3);
                    } else {
                        iv.setImageResource(R.mipmap.icon_number_black_3);
                    }
                    break;
                case '4':
                    if (isLight) {
                        iv.setImageResource(R.mipmap.icon_number_4);
                    } else {
                        iv.setImageResource(R.mipmap.icon_number_black_4);
                    }
                    break;
                case '5':
                    if (isLight) {
                        iv.setImageResource(R.mipmap.icon_number_5);
                    } else {
                        iv.setImageResource(R.mipmap.icon_number_black_5);
                    }
                    break;
                case '6':
                    if (isLight) {
                        iv.setImageResource(R.mipmap.icon_number_6);
                    } else {
                        iv.setImageResource(R.mipmap.icon_number_black_6);
                    }
                    break;
                case '7':
                    if (isLight) {
                        iv.setImageResource(R.mipmap.icon_number_7);
                    } else {
                        iv.setImageResource(R.mipmap.icon_number_black_7);
                    }
                    break;
                case '8':
                    if (isLight) {
                        iv.setImageResource(R.mipmap.icon_number_8);
                    } else {
                        iv.setImageResource(R.mipmap.icon_number_black_8);
                    }
                    break;
                case '9':
                    if (isLight) {
                        iv.setImageResource(R.mipmap.icon_number_9);
                    } else {
                        iv.setImageResource(R.mipmap.icon_number_black_9);
                    }
                    break;
            }
            iv.setLayoutParams(lp);
            return iv;
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces any file already at the path with a new empty one. It always returns a File object,
     * even when creation throws, because the IOException is only logged.
     */
    private File createRecordFile(String amrStr) {
        File amrFile = new File(amrStr);
        if (amrFile.exists()) {
            amrFile.delete();
        }
        try {
            // Failure here is not reported. A later FileOutputStream on the same path then creates
            // the file or throws FileNotFoundException.
            amrFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return amrFile;
    }

    /**
     * Deletes each listed file that exists, then empties the list that was passed in. Every caller
     * passes amrFiles, so that list is empty afterwards.
     */
    private void deleteFiles(List<String> deleteAmrFiles) {
        for (String amrStr : deleteAmrFiles) {
            File amrFile = new File(amrStr);
            if (amrFile.exists()) {
                amrFile.delete();
            }
        }
        // Emptying the list keeps onDestroy from trying to delete the same paths again.
        deleteAmrFiles.clear();
    }

    /**
     * Wall-clock time of the last warning, with 0 meaning none yet. UiHandler sets it on each
     * warning, and nothing resets it when the level drops.
     */
    private long lastWarningTime = 0;
    private long amrStartTime = 0;   // when the last recording segment started

    /**
     * Points the recorder at the new segment and starts it. Only on success does it resume the
     * chronometer and ensure the meter thread exists. A failed start shows a toast and leaves the
     * chronometer stopped.
     */
    public void startRecordingFile(File tempAmrFile) {
        try {
            recorder.setOutputFile(tempAmrFile);
            boolean started = recorder.start();
            if (started) {
                // The base is moved back by the time already shown, so the chronometer continues
                // from the paused reading. After resetTimer, amrPauseTime is 0 and it starts from
                // 00:00.
                timeChronometer.setBase(SystemClock.elapsedRealtime() - amrPauseTime);
                timeChronometer.start();
                // After the first call this does nothing, because the thread already exists and
                // only isRecording controls whether it samples.
                startMeterThread();
            } else {
                Toast.makeText(this, getString(R.string.start_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.start_fail_reason), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

}
