/*
 * Opens SettingActivity under Robolectric and checks that each row and its checkbox or switch
 * write the matching key in the activity's preferences. The warning flag must follow its vibrate
 * and voice channels, and the threshold dialog must store both a list index and a decibel value.
 * The privacy and update links must start the right intents. open builds a fresh, fully set-up
 * screen each time, and click idles the main looper after clicking so listeners have finished
 * before the checks. Preferences persist between opens in a test, which lets the threshold test
 * see a second screen show what the first one stored.
 */
package cn.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fenvaro.app.tools.soundmeter.noisedetector.R;
import net.fenvaro.android.xmlparser.PrivacyActivity;

/** The settings screen: toggles and their keys, the warning rule, the threshold, the two links. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Runs create, start and resume, so the stored preferences are already reflected in the views.
     */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static void click(SettingActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works for both the checkboxes and the switches, since each extends CompoundButton.
     */
    private static boolean checked(SettingActivity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void keepScreenOnAndSaveAudioToggleByRowAndBox() {
        SettingActivity a = open();
        SharedPreferences p = a.preferences;
        assertTrue(checked(a, R.id.setting_cb_keep_screen_on));
        click(a, R.id.setting_ll_keep_screen_on);
        assertFalse(p.getBoolean("isScreenOn", true));
        assertFalse(checked(a, R.id.setting_cb_keep_screen_on));
        click(a, R.id.setting_cb_keep_screen_on);
        assertTrue(p.getBoolean("isScreenOn", false));
        assertTrue(checked(a, R.id.setting_cb_keep_screen_on));

        assertFalse(checked(a, R.id.setting_cb_save_audio_files));
        click(a, R.id.setting_ll_save_audio_files);
        assertTrue(p.getBoolean("isMedia", false));
        assertTrue(checked(a, R.id.setting_cb_save_audio_files));
        click(a, R.id.setting_cb_save_audio_files);
        assertFalse(p.getBoolean("isMedia", true));
        assertFalse(checked(a, R.id.setting_cb_save_audio_files));
    }

    /** Asserts the stored warning/vibrate/voice flags (read as MainActivity reads them) and the screen. */
    private static void expect(SettingActivity a, boolean warning, boolean vibrate, boolean voice) {
        SharedPreferences p = a.preferences;
        assertEquals(warning, p.getBoolean("isEnableWarning", false));
        assertEquals(vibrate, p.getBoolean("isEnableVibrate", true));
        assertEquals(voice, p.getBoolean("isEnableVoice", false));
        assertEquals(warning, checked(a, R.id.setting_cb_enable_warning));
        // With warning off, the threshold row and the voice switch are disabled, and both switches
        // show unchecked whatever channel is stored. They reflect the stored channels only while
        // warning is on.
        assertEquals(warning, a.findViewById(R.id.setting_ll_warning_db_value).isEnabled());
        assertEquals(warning, a.findViewById(R.id.setting_sw_enable_voice).isEnabled());
        assertEquals(warning && vibrate, checked(a, R.id.setting_sw_enable_vibrate));
        assertEquals(warning && voice, checked(a, R.id.setting_sw_enable_voice));
    }

    @Test
    public void warningIsOnExactlyWhenVibrateOrVoiceIs() {
        SettingActivity a = open();
        // defaults: warning off, vibrate on, voice off; the rows under warning are greyed out
        assertFalse(checked(a, R.id.setting_cb_enable_warning));
        assertFalse(a.findViewById(R.id.setting_ll_enable_vibrate).isEnabled());
        click(a, R.id.setting_ll_enable_warning);
        expect(a, true, true, false);
        // turning the last channel off turns warning off
        click(a, R.id.setting_sw_enable_vibrate);
        expect(a, false, false, false);
        // warning back on with no channel: vibrate is forced on
        click(a, R.id.setting_cb_enable_warning);
        expect(a, true, true, false);
        click(a, R.id.setting_ll_enable_voice);
        expect(a, true, true, true);
        click(a, R.id.setting_ll_enable_vibrate);
        expect(a, true, false, true);
        // warning off by hand keeps the channel choice for when it comes back
        click(a, R.id.setting_cb_enable_warning);
        expect(a, false, false, true);
        click(a, R.id.setting_ll_enable_warning);
        expect(a, true, false, true);
        // Turning off voice, the last channel still on, switches warning off and clears voice too;
        // vibrate stays off from before.
        click(a, R.id.setting_sw_enable_voice);
        expect(a, false, false, false);
    }

    @Test
    public void thresholdDialogStoresIndexAndDb() {
        SettingActivity a = open();
        TextView value = a.findViewById(R.id.setting_tv_warning_db_value);
        assertEquals("90dB", value.getText().toString());
        click(a, R.id.setting_ll_warning_db_value);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.preferences.getInt("index", -1));
        assertEquals(40f, a.preferences.getFloat("vibrate", -1), 0);
        assertEquals("40dB", value.getText().toString());
        // OK both stores the choice and dismisses the dialog.
        assertFalse(dialog.isShowing());

        // the screen opened again shows the stored threshold and selects it in the dialog
        SettingActivity b = open();
        assertEquals("40dB", ((TextView) b.findViewById(R.id.setting_tv_warning_db_value)).getText().toString());
        click(b, R.id.setting_ll_warning_db_value);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // Cancel stores nothing
        dialog.getListView().performItemClick(null, 10, 10);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The values stored by the first screen survive the cancelled dialog unchanged.
        assertEquals(40f, b.preferences.getFloat("vibrate", -1), 0);
        assertEquals(2, b.preferences.getInt("index", -1));
    }

    @Test
    public void privacyAndCheckUpdateOpenTheirPages() {
        SettingActivity a = open();
        click(a, R.id.setting_tv_privacy_policy);
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());

        click(a, R.id.setting_tv_check_update);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());
    }

    @Test
    public void darkThemeFromPreferences() {
        // commit writes synchronously, so the value is in place before the activity reads it. In
        // the dark theme the link text turns white and the content background uses
        // dark_background_content.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("isLight", false).commit();
        SettingActivity a = open();
        assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.setting_tv_privacy_policy)).getCurrentTextColor());
        assertEquals(a.getColor(R.color.dark_background_content),
                ((ColorDrawable) a.findViewById(R.id.setting_scrollv_contain).getBackground()).getColor());
    }
}
