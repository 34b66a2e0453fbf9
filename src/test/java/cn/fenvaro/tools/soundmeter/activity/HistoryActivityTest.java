/*
 * Drives HistoryActivity and HistoryDeleteActivity under Robolectric. setUp clears the
 * process-wide singletons and makes AsyncTask work run inline. It then stores two untitled records
 * a minute apart, each with an empty audio file, starts the history screen and drains the main
 * looper. Row positions in the tests are adapter positions: 0 is the header, 1 the newer record
 * and 2 the older one. The delete screen is built from the intent the history screen started for a
 * result, and its result is fed back through receiveResult to check the reload.
 */
package cn.fenvaro.tools.soundmeter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.fenvaro.tools.soundmeter.database.HistoryDao;
import cn.fenvaro.tools.soundmeter.model.HistoryItem;
import cn.fenvaro.tools.soundmeter.model.RecordItem;
import cn.fenvaro.tools.soundmeter.utils.NavigationUtils;
import cn.fenvaro.tools.soundmeter.utils.TimeFormatUtils;
import cn.fenvaro.tools.soundmeter.utils.ToastUtils;
import fenvaro.app.tools.soundmeter.noisedetector.R;

/**
 * The history screen and the delete screen it opens, over two records stored as MainActivity
 * stores them (older one first, no title, audio file under sound_meter).
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * NEW is one minute after OLD, so with newest first NEW takes row 1 and OLD takes row 2.
     */
    private static final long OLD = 1_700_000_000_000L, NEW = OLD + 60_000;
    private File oldFile, newFile;
    private HistoryActivity history;
    /**
     * Kept from openedDeleteScreen so a test can hand the delete screen's result back to the
     * history screen.
     */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        // The DAO and the shared toast are process-wide singletons: drop the previous test's.
        for (Field f : new Field[]{HistoryDao.class.getDeclaredField("instance"),
                Class.forName("cn.fenvaro.tools.soundmeter.utils.ToastUtils").getDeclaredField("toast")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // Robolectric's paused AsyncTask shadow then runs each task at once on the calling thread,
        // so records are loaded before any assertion. selectAllBeforeTheRecordsLoadSelectsNothing
        // swaps in a queue instead.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        oldFile = store(OLD);
        newFile = store(NEW);
        history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Runs whatever the launch posted to the main looper.
        idle();
    }

    private static File store(long start) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir("sound_meter"), start + ".amr");
        // createNewFile returns false when the file already exists, so a clash fails setUp instead
        // of reusing the file.
        assertTrue(file.createNewFile());
        RecordItem record = new RecordItem();
        record.setStartTime(start);
        record.setDuration(5000);
        record.setStatus("Quiet");
        record.setMinValue(30);
        record.setAvgValue(40);
        record.setMaxValue(50);
        record.setPath(file.getPath());
        HistoryItem item = new HistoryItem();
        item.setHistoryJson(new Gson().toJson(record));
        // No title is set, so the stored JSON has none and the rows fall back to showing the start
        // time.
        HistoryDao.getInstance(context).add(item);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stored titles, newest first (null for none). */
    private static List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        for (HistoryItem item : HistoryDao.getInstance(RuntimeEnvironment.getApplication()).getAll()) {
            titles.add(new Gson().fromJson(item.getHistoryJson(), RecordItem.class).getTitle());
        }
        return titles;
    }

    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Robolectric does not lay views out by itself. Without measure and layout no view holders
        // exist, and findViewHolderForAdapterPosition returns null. A 1080 by 1920 area leaves
        // room for the header and both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static TextView rowTitle(RecyclerView list, int position) {
        // The delete screen uses the same row layout, so this helper works for both lists.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_history_delete_roll_tv_title);
    }

    private static boolean checked(RecyclerView list, int position) {
        return ((CheckBox) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.item_history_delete_cb_select)).isChecked();
    }

    private static void tap(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void rename(int position, String title) {
        tap(list(history, R.id.history_recycler_view), position);
        // The dialog's custom view is the EditText that onItemClick passes to setView.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(title);
        // Runs the OK listener, which either stores the title or shows a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the delete screen from the intent that the history screen started. */
    private HistoryDeleteActivity openedDeleteScreen() {
        ShadowActivity.IntentForResult next = shadowOf(history).getNextStartedActivityForResult();
        // Must be the code onActivityResult checks, or the history screen would not reload.
        assertEquals(NavigationUtils.requestCode, next.requestCode);
        started = next.intent;
        HistoryDeleteActivity delete = Robolectric.buildActivity(HistoryDeleteActivity.class, started).setup().get();
        idle();
        return delete;
    }

    private void confirmDelete(HistoryDeleteActivity delete) {
        delete.findViewById(R.id.history_delete_iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming finishes the delete screen with RESULT_OK, the result the history screen
        // reloads on.
        assertTrue(delete.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
    }

    private static String count(Activity delete) {
        // The number of selected records shown in the delete screen's title.
        return ((TextView) delete.findViewById(R.id.history_delete_tv_title_number)).getText().toString();
    }

    @Test
    public void listsStoredRecordsNewestFirst() {
        RecyclerView list = list(history, R.id.history_recycler_view);
        // The header plus two records.
        assertEquals(3, list.getAdapter().getItemCount());
        // No title: the row shows the start time.
        assertEquals(TimeFormatUtils.formatDateTime(NEW), rowTitle(list, 1).getText().toString());
        assertEquals(TimeFormatUtils.formatDateTime(OLD), rowTitle(list, 2).getText().toString());
    }

    @Test
    public void renameStoresTitleAndRefusesEmptyOrUsedOne() {
        rename(2, "Office");
        // Row 2 is the older record, so its title comes last in the newest-first order.
        assertEquals(Arrays.asList(null, "Office"), storedTitles());
        assertEquals("Office", rowTitle(list(history, R.id.history_recycler_view), 2).getText().toString());

        // The newer record may not take a title another record already has, and the toast shows
        // the refusal.
        rename(1, "Office");
        assertEquals(history.getString(R.string.history_list_name_used), ShadowToast.getTextOfLatestToast());
        // A name of only spaces is trimmed to empty and refused.
        rename(1, "  ");
        assertEquals(history.getString(R.string.history_list_name_empty), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt changed the store, and row 1 still shows its start time.
        assertEquals(Arrays.asList(null, "Office"), storedTitles());
        assertEquals(TimeFormatUtils.formatDateTime(NEW), rowTitle(list(history, R.id.history_recycler_view), 1).getText().toString());
    }

    @Test
    public void toastFromAWorkerThreadReturns() throws Exception {
        // The worker calls ToastUtils off the main thread. The timed join followed by isAlive
        // proves the call returned without blocking, and the toast appears once the main looper is
        // drained.
        Thread worker = new Thread(() -> ToastUtils.showToast(history, "Office"));
        worker.start();
        worker.join(2000);
        assertFalse(worker.isAlive());
        idle();
        assertEquals("Office", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressPreselectsThatRecordForDeletion() {
        // A long press on the older record opens the delete screen with that record preselected
        // and the count at 1.
        list(history, R.id.history_recycler_view).findViewHolderForAdapterPosition(2).itemView.performLongClick();
        HistoryDeleteActivity delete = openedDeleteScreen();
        RecyclerView rows = list(delete, R.id.history_delete_recycler_view);
        assertEquals("1", count(delete));
        assertTrue(checked(rows, 2));
        assertFalse(checked(rows, 1));

        confirmDelete(delete);
        // Only the older record's file is gone, and one row is left in the store.
        assertFalse(oldFile.exists());
        assertTrue(newFile.exists());
        assertEquals(1, storedTitles().size());
    }

    @Test
    public void deleteScreenSelectsAndDeletesThenHistoryShowsTheRest() {
        history.findViewById(R.id.history_iv_delete).performClick();
        HistoryDeleteActivity delete = openedDeleteScreen();
        RecyclerView rows = list(delete, R.id.history_delete_recycler_view);
        assertEquals("0", count(delete));

        // Nothing selected: a toast, no dialog.
        delete.findViewById(R.id.history_delete_iv_delete).performClick();
        assertEquals(delete.getString(R.string.history_delete_no_select), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A tap toggles the row: the first tap selects it and the second deselects it.
        tap(rows, 2);
        assertEquals("1", count(delete));
        assertTrue(checked(rows, 2));
        tap(rows, 2);
        assertEquals("0", count(delete));
        assertFalse(checked(rows, 2));

        delete.findViewById(R.id.history_delete_iv_select_all).performClick();
        idle();
        // Measured and laid out again so the holders reflect the rows after select all.
        rows = list(delete, R.id.history_delete_recycler_view);
        assertEquals("2", count(delete));
        assertTrue(checked(rows, 1) && checked(rows, 2));
        // A second select all clears every selection.
        delete.findViewById(R.id.history_delete_iv_select_all).performClick();
        idle();
        rows = list(delete, R.id.history_delete_recycler_view);
        assertEquals("0", count(delete));
        assertFalse(checked(rows, 1) || checked(rows, 2));

        // Row 1 is the newer record, so after deleting it only the older file remains.
        tap(rows, 1);
        confirmDelete(delete);
        assertFalse(newFile.exists());
        assertTrue(oldFile.exists());

        // Hands the delete screen's result back as if the user had returned to the history screen,
        // which then runs loadRecords.
        shadowOf(history).receiveResult(started, Activity.RESULT_OK, shadowOf(delete).getResultIntent());
        idle();
        RecyclerView list = list(history, R.id.history_recycler_view);
        // The header plus the one remaining record.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(TimeFormatUtils.formatDateTime(OLD), rowTitle(list, 1).getText().toString());
    }

    @Test
    public void selectAllBeforeTheRecordsLoadSelectsNothing() {
        List<Runnable> loads = new ArrayList<>();
        // Queues the delete screen's load tasks instead of running them, so the screen starts with
        // no records.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        history.findViewById(R.id.history_iv_delete).performClick();
        HistoryDeleteActivity delete = openedDeleteScreen();
        delete.findViewById(R.id.history_delete_iv_select_all).performClick();
        // With nothing loaded there is nothing to select.
        assertEquals("0", count(delete));
        // Runs the held loads, after which select all picks both records.
        loads.forEach(Runnable::run);
        idle();
        delete.findViewById(R.id.history_delete_iv_select_all).performClick();
        assertEquals("2", count(delete));
    }
}
