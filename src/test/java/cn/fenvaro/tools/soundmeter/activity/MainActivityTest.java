/*
 * Drives MainActivity under Robolectric through its metering, pause and resume, refresh, save,
 * calibration, warning, theme and navigation paths. The checks cover screen text, the
 * notification, toasts, preferences and the stored history. Each test builds a fully set-up
 * activity with start, which records its controller so tearDown can destroy it afterwards.
 * allowAll grants the microphone, and measure(ms) is called before readings are read back through
 * readDigits. Every tap idles the main looper, so the work the tap posted has run before the test
 * asserts. Preferences, the history database and the static lastTap outlive single tests, so
 * record counts are taken relative to a value read beforehand.
 */
package cn.fenvaro.tools.soundmeter.activity;

import static cn.fenvaro.tools.soundmeter.app.AppStartTest.allowAll;
import static cn.fenvaro.tools.soundmeter.app.AppStartTest.measure;
import static cn.fenvaro.tools.soundmeter.app.AppStartTest.readDigits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.fenvaro.tools.soundmeter.ShadowMicrophone;
import cn.fenvaro.tools.soundmeter.database.HistoryDao;
import cn.fenvaro.tools.soundmeter.model.RecordItem;
import cn.fenvaro.tools.soundmeter.utils.AudioUtils;
import cn.fenvaro.tools.soundmeter.utils.CacheFileUtils;
import cn.fenvaro.tools.soundmeter.views.SoundDiscView;
import fenvaro.app.tools.soundmeter.noisedetector.R;

/** The meter screen's jobs, through MainActivity as the app starts it, on the stand-in microphone. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** DebounceUtils lets one pause or refresh tap through a second, across tests too. */
    private static long lastTap;
    /**
     * Every controller built for a test; tearDown walks this list so that no activity or meter
     * thread outlives its test.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // Also covers controllers added directly, such as the paused one in
        // wakeLockFollowsKeepScreenOn.
        for (ActivityController<MainActivity> c : started) {
            c.destroy(); // ends the meter thread
        }
    }

    /**
     * setup() takes the activity through create, start and resume. Permissions are granted
     * afterwards, and only when allow is true; with false the activity stays without the
     * microphone, which the permission, theme and navigation tests rely on.
     */
    private MainActivity start(boolean allow) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(c);
        if (allow) {
            allowAll(c.get());
        }
        return c.get();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Idling after the click runs the handlers the click posted, so callers can assert straight
     * away.
     */
    private static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sleeps until at least 1100 ms have passed since the previous debounced tap, even one from an
     * earlier test. For example, a tap 300 ms ago means an 800 ms sleep. Refresh is an
     * options-menu item, so it is clicked through the menu rather than as a view.
     */
    private static void debouncedTap(MainActivity main, int id) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        if (id == R.id.action_refresh) {
            shadowOf(main).clickMenuItem(id);
        } else {
            tap(main, id);
        }
    }

    /**
     * Fires the drawer item's action without opening the drawer, then idles so the selection
     * handler has run.
     */
    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int read(MainActivity main, int id) {
        return readDigits(main.findViewById(id));
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Returns the body text of the notification under that id, or null when none is posted, as
     * happens before the microphone is granted.
     */
    private static String notice(MainActivity main) {
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(62343234);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * The latest dialog must be an AppCompat AlertDialog; idling lets the button's listener
     * finish.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Newest first; HistoryDao's one instance keeps the first test's database, so count, not absolute. */
    private static List<RecordItem> records() {
        // Each history row holds its RecordItem as JSON; callers treat index 0 as the newest.
        List<RecordItem> list = new ArrayList<>();
        HistoryDao.getInstance(RuntimeEnvironment.getApplication()).getAll()
                .forEach(h -> list.add(new Gson().fromJson(h.getHistoryJson(), RecordItem.class)));
        return list;
    }

    /** Gives a segment file audio: the stand-in recorder writes none. */
    private static File segment(String name, String content) throws IOException {
        // Going through CacheFileUtils puts the file at the path the activity uses for that
        // segment name; the content is then written over it.
        File file = CacheFileUtils.createCacheFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("US-ASCII"));
        }
        return file;
    }

    @Test
    public void measuresTheMicrophone() throws Exception {
        MainActivity main = start(true);
        measure(2000);
        // The stand-in's tone peaks at 16384: 20·log10(16384) ≈ 84 dB, approached by smoothing.
        int current = read(main, R.id.current_tv_layout);
        int min = read(main, R.id.min_tv_layout), avg = read(main, R.id.avg_tv_layout), max = read(main, R.id.max_tv_layout);
        // Smoothing makes the reading climb towards 84 from below, so the 80 to 84 window accepts
        // a settled value without requiring the exact peak.
        assertTrue("current " + current, current >= 80 && current <= 84);
        // Min, avg and max must be ordered and positive, and max cannot pass 84 since no sample
        // exceeds the peak.
        assertTrue(min > 0 && min <= avg && avg <= max && max >= current && max <= 84);
        // A reading in the eighties maps to the level_80 description, matching the rounding traced
        // in saveStoresTheRecordAndOpensHistory.
        assertEquals(main.getString(R.string.level_80), text(main, R.id.level_tv));
        assertEquals(main.getString(R.string.notification_recording), notice(main));
    }

    /** A busy microphone: MediaRecorder refuses to start. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMicrophone {
        /**
         * Keeps the shadow whose start threw, so the test can check afterwards that its recorder
         * was released.
         */
        static BusyMicrophone last;

        @Implementation
        protected void start() {
            last = this;
            throw new IllegalStateException("busy");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void busyMicrophoneFailsToStartAndFreesTheRecorder() {
        MainActivity main = start(true);
        // The failure surfaces as a toast, and the recorder ends released rather than left holding
        // the microphone.
        assertEquals(main.getString(R.string.start_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, BusyMicrophone.last.getState());
    }

    /**
     * Native graphics gives the decoded image real dimensions. The test passes when drawing a dial
     * laid out exactly at the hand image's size does not throw.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dialDrawsAtItsImagesOwnSize() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap hand = BitmapFactory.decodeResource(context.getResources(), R.mipmap.second_hand);
        SoundDiscView dial = new SoundDiscView(context);
        dial.layout(0, 0, hand.getWidth(), hand.getHeight());
        dial.draw(new Canvas(Bitmap.createBitmap(hand.getWidth(), hand.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Without permission the activity asks for RECORD_AUDIO first. Answering with -1,
     * PackageManager.PERMISSION_DENIED, must show the hint dialog and post no recording
     * notification.
     */
    @Test
    public void withoutMicrophoneAsksThenHintsOnDenial() {
        MainActivity main = start(false);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        main.onRequestPermissionsResult(1, asked, new int[]{-1});
        shadowOf(Looper.getMainLooper()).idle();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(main.getString(R.string.hint), ((TextView) hint.findViewById(R.id.alertTitle)).getText().toString());
        assertNull(notice(main));
    }

    @Test
    public void pauseThenResumeRecordsASecondSegment() throws Exception {
        MainActivity main = start(true);
        measure(200);
        debouncedTap(main, R.id.pause_img);
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_img).getVisibility());
        assertEquals(main.getString(R.string.notification_paused), notice(main));
        // temp1.amr is deleted first, so finding it after the resume shows that resuming opened a
        // new second segment.
        File second = CacheFileUtils.createCacheFile("temp1.amr");
        second.delete();
        tap(main, R.id.start_img);
        assertTrue(second.exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pause_img).getVisibility());
        assertEquals(main.getString(R.string.notification_recording), notice(main));
    }

    @Test
    public void refreshStartsAFreshMeasurement() throws Exception {
        MainActivity main = start(true);
        measure(500);
        // Putting text into the first segment makes the zero length afterwards prove that refresh
        // recreated the file rather than keeping it.
        File first = segment("temp0.amr", "old"); // the running first segment, with audio in it
        debouncedTap(main, R.id.action_refresh);
        for (int id : new int[]{R.id.current_tv_layout, R.id.min_tv_layout, R.id.avg_tv_layout, R.id.max_tv_layout}) {
            assertEquals(0, read(main, id));
        }
        assertEquals(0, first.length()); // a new, empty first segment
        Chronometer timer = main.findViewById(R.id.time_tv);
        // The chronometer base is reset to the moment of the refresh, within 100 ms of now.
        assertTrue(SystemClock.elapsedRealtime() - timer.getBase() < 100);
    }

    @Test
    public void saveStoresTheRecordAndOpensHistory() throws Exception {
        int before = records().size();
        MainActivity main = start(true);
        measure(1000);
        debouncedTap(main, R.id.pause_img);
        measure(200); // the sample in flight lands
        // The values are read after the pause has settled, so they are the ones the save must
        // store.
        int min = read(main, R.id.min_tv_layout), avg = read(main, R.id.avg_tv_layout), max = read(main, R.id.max_tv_layout);
        tap(main, R.id.save_img);
        answer(DialogInterface.BUTTON_NEGATIVE); // the one-time "save audio?" dialog: no audio
        List<RecordItem> all = records();
        assertEquals(before + 1, all.size());
        RecordItem record = all.get(0);
        assertEquals(min, (int) record.getMinValue());
        assertEquals(avg, (int) record.getAvgValue());
        assertEquals(max, (int) record.getMaxValue());
        // The status is level_ plus avg rounded down to tens, never below 20. For example, avg 84
        // gives level_80 and avg 15 gives level_20.
        assertEquals(main.getString(main.getResources().getIdentifier("level_" + Math.max(20, avg / 10 * 10),
                "string", main.getPackageName())), record.getStatus());
        // With audio declined in the dialog, the record carries no file path.
        assertNull(record.getPath());
        assertEquals(HistoryActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void micProbeTriesAgainAfterABusyMicrophone() {
        AudioRecord busy = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, 4096);
        busy.release(); // uninitialised, as a busy microphone leaves it
        AudioUtils.audioRecord = busy;
        // A released AudioRecord in AudioUtils' static field makes the first probe report the
        // microphone as unavailable. The second probe must then succeed, so one failed probe does
        // not block later ones.
        assertFalse(AudioUtils.isMicAvailable(RuntimeEnvironment.getApplication()));
        assertTrue(AudioUtils.isMicAvailable(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void saveUnderOneSecondStoresNothing() {
        // Audio on, so the empty segment (the stand-in recorder writes none) is merged too and
        // must not hang the save.
        prefs().edit().putBoolean("tip_isMedia", false).putBoolean("isMedia", true).apply();
        int before = records().size();
        MainActivity main = start(true);
        // A save straight after start, before a second of measuring, must toast time_too_short,
        // store no record and open no history screen.
        tap(main, R.id.save_img);
        assertEquals(main.getString(R.string.time_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(before, records().size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void saveWithAudioMergesSegmentsSkippingLaterHeaders() throws Exception {
        MainActivity main = start(true);
        measure(200);
        debouncedTap(main, R.id.pause_img);
        tap(main, R.id.start_img);
        measure(900);
        // Two segments from the pause and resume, each given an AMR-WB header line and its own
        // body.
        File first = segment("temp0.amr", "#!AMR-WB\none");
        File second = segment("temp1.amr", "#!AMR-WB\ntwo");
        tap(main, R.id.save_img);
        answer(DialogInterface.BUTTON_POSITIVE); // "save audio": turns "isMedia" on
        assertTrue(prefs().getBoolean("isMedia", false));
        File merged = new File(records().get(0).getPath());
        // The merged file is placed in the app's external files directory "sound_meter".
        assertEquals(main.getExternalFilesDir("sound_meter"), merged.getParentFile());
        // The first segment keeps its header, and later segments contribute only what follows
        // theirs: "#!AMR-WB\none" plus "#!AMR-WB\ntwo" gives "#!AMR-WB\nonetwo".
        assertEquals("#!AMR-WB\nonetwo", new String(Files.readAllBytes(merged.toPath()), "US-ASCII"));
        // Both segment files are removed once they have been merged.
        assertFalse(first.exists() || second.exists());
    }

    @Test
    public void themeToggleIsKept() {
        MainActivity main = start(false);
        // The toggle stores isLight false. A second activity started afterwards must read it back,
        // and the drawer's theme item flips it to true again.
        tap(main, R.id.black_white_img);
        assertFalse(prefs().getBoolean("isLight", true));
        assertFalse(start(false).isLight);
        drawer(main, R.id.nav_theme);
        assertTrue(prefs().getBoolean("isLight", false));
    }

    @Test
    public void calibrateAdjustsReadingsAndOkKeepsIt() throws Exception {
        MainActivity main = start(true);
        drawer(main, R.id.nav_calibrate);
        assertEquals(View.VISIBLE, main.findViewById(R.id.calibrate_layout).getVisibility());
        tap(main, R.id.calibrate_add_btn);
        measure(300);
        assertTrue(text(main, R.id.calibrate_tv).endsWith("+1)dB"));
        // One add gives +1, so 32 reductions would reach -31, but the value stops at -30. OK keeps
        // that value and a fresh activity reads it back.
        for (int i = 0; i < 32; i++) {
            tap(main, R.id.calibrate_reduce_btn);
        }
        tap(main, R.id.calibrate_ok_btn);
        assertEquals(View.GONE, main.findViewById(R.id.calibrate_layout).getVisibility());
        measure(300);
        assertTrue(text(main, R.id.calibrate_tv).endsWith("-30)dB")); // the floor
        assertEquals(-30f, start(false).calibrateValue, 0); // kept across a restart
    }

    @Test
    public void calibrateCancelRestoresAndPauseRefuses() throws Exception {
        MainActivity main = start(true);
        drawer(main, R.id.nav_calibrate);
        tap(main, R.id.calibrate_add_btn);
        // Cancel drops the pending +1, so readings show +0. Once paused, an add is refused with a
        // toast and the value stays 0.
        tap(main, R.id.calibrate_cancel_btn);
        measure(300);
        assertTrue(text(main, R.id.calibrate_tv).endsWith("+0)dB"));
        debouncedTap(main, R.id.pause_img);
        drawer(main, R.id.nav_calibrate);
        tap(main, R.id.calibrate_add_btn);
        assertEquals(main.getString(R.string.can_not_calibrate_when_pause), ShadowToast.getTextOfLatestToast());
        assertEquals(0f, main.calibrateValue, 0);
    }

    @Test
    public void warningVibratesOverTheThresholdAndStopsBelow() throws Exception {
        // With warning on and a 30 dB threshold, the tone near 84 dB vibrates. Raising the
        // threshold to 120 dB while running must stop it, so the activity rereads the threshold
        // during measuring.
        prefs().edit().putBoolean("isEnableWarning", true).putFloat("vibrate", 30).apply();
        MainActivity main = start(true);
        measure(300);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        prefs().edit().putFloat("vibrate", 120).apply();
        measure(300);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void wakeLockFollowsKeepScreenOn() {
        start(false);
        // Keep-screen-on defaults to true, so the first activity holds a wake lock. A second
        // activity started with it off and then paused must leave the latest lock released.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        prefs().edit().putBoolean("isScreenOn", false).apply();
        started.add(Robolectric.buildActivity(MainActivity.class).setup().pause());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void levelTextOpensAbout() {
        MainActivity main = start(false);
        tap(main, R.id.level_tv);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(main.getString(R.string.about), ((TextView) about.findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void drawerOpensSettingsAndHistory() {
        MainActivity main = start(false);
        drawer(main, R.id.nav_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer(main, R.id.nav_history);
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerElseLeaves() {
        MainActivity main = start(false);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only starts closing it. The frames drawn while the looper
        // advances carry the slide to the end, and the activity keeps running until a second back
        // with the drawer shut.
        main.onBackPressed();
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 6; i++) { // drawn frames drive the slide out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
