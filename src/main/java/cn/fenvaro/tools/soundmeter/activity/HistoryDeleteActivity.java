/*
 * Lets the user pick saved measurement records and delete them, along with any audio file each one
 * points to. LoadRecordsTask reads every history row off the main thread, parses each stored JSON
 * into a RecordItem and appends it to the shared records list. It then builds the adapter over
 * that same list and the shared checkedStates map, and takes item clicks. Item clicks and the
 * select-all button keep selectedRecords, the counter text, the select-all icon and the delete
 * icon in step through selectAllPending and deleteEnabled. Confirming the delete dialog removes
 * the files and rows, sets RESULT_OK and finishes with a slide-down animation.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.adapter.HistoryDeleteAdapter;
import cn.fenvaro.tools.soundmeter.database.HistoryDao;
import cn.fenvaro.tools.soundmeter.model.HistoryItem;
import cn.fenvaro.tools.soundmeter.model.RecordItem;
import cn.fenvaro.tools.soundmeter.utils.DrawableUtils;

import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录管理
 */
public class HistoryDeleteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Loads the records in the background and, once the adapter exists, also acts as its
     * item-click listener, so click handling runs through the same weak activity reference.
     */
    private static class LoadRecordsTask extends AsyncTask<Void, Void, List<RecordItem>>
            implements HistoryDeleteAdapter.OnItemClickListener {
        /**
         * The weak reference returns null once the activity has been collected, and every method
         * here then does nothing.
         */
        private WeakReference<HistoryDeleteActivity> activityRef;

        private LoadRecordsTask(HistoryDeleteActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected List<RecordItem> doInBackground(Void... voids) {
            HistoryDeleteActivity activity = activityRef.get();
            if (activity != null) {
                try {
                    Gson gson = new Gson();

                    // Each HistoryItem keeps the record as a JSON string plus a separate database
                    // id; the id is copied onto the parsed RecordItem so deleteSelectedRecords can
                    // remove the row later.
                    List<HistoryItem> historyItems = HistoryDao.getInstance(activity.getApplicationContext()).getAll();
                    for (HistoryItem item : historyItems) {
                        RecordItem recordItem = gson.fromJson(item.getHistoryJson(), RecordItem.class);
                        recordItem.setRecordId(item.getRecordId());
                        // Items go straight into the activity's records list, so the list returned
                        // below is that same object, not a copy.
                        activity.records.add(recordItem);
                    }
                    return activity.records;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<RecordItem> recordItemList) {
            super.onPostExecute(recordItemList);
            HistoryDeleteActivity activity = activityRef.get();
            if (activity != null) {
                if (recordItemList != null) {
                    // The adapter gets the activity's own checkedStates map and (through
                    // recordItemList) its records list, so changes made here and in the adapter
                    // are visible to both.
                    activity.adapter = new HistoryDeleteAdapter(activity.getApplicationContext(),
                            recordItemList, activity.lightTheme, activity.checkedStates);
                    if (activity.selectedFromIntent) {
                        activity.adapter.setPendingSelection(activity.selectedId, true);
                        // Adapter positions are offset by one from list indexes: a record at index
                        // i sits at position i + 1. An intent id of 3, for example, checks
                        // position 3 and selects records.get(2).
                        activity.selectedRecords.add(recordItemList.get(activity.selectedId - 1));
                        activity.checkedStates.put(activity.selectedId, true);
                    }
                    activity.recyclerView.setAdapter(activity.adapter);
                    // When every record is already selected, the select-all button is flipped to
                    // its "deselect" state. This happens when exactly one record exists and it
                    // came preselected, and also when there are no records and nothing was
                    // preselected, since 0 equals 0.
                    if (activity.selectedRecords.size() == activity.records.size()) {
                        activity.updateSelectAllIcon();
                        activity.selectAllPending = false;
                    }
                    // Passing this task as the listener keeps click handling behind the weak
                    // reference rather than a strong one.
                    activity.adapter.setOnItemClickListener(this);
                }
            }
        }

        @Override
        public void onItemClick(int position, HistoryDeleteAdapter.ItemViewHolder viewHolder) {
            HistoryDeleteActivity activity = activityRef.get();
            if (activity != null) {
                // The checkbox is toggled first, and every later step reads its new state.
                viewHolder.checkBox.toggle();
                // Clears the preselected flag for this position so the adapter no longer forces it
                // checked.
                activity.adapter.setPendingSelection(position, false);
                // The map is keyed by adapter position, the same key the preselection uses in
                // onPostExecute.
                activity.checkedStates.put(position, viewHolder.checkBox.isChecked());
                if (viewHolder.checkBox.isChecked()) {
                    activity.selectedRecords.add(activity.records.get(position - 1));
                    // Switches the button to "deselect all" only when this click selected the last
                    // unselected record; with 3 records, the third check makes the size 3 and
                    // flips it.
                    if (activity.selectedRecords.size() == activity.records.size() &&
                            activity.selectAllPending) {
                        activity.updateSelectAllIcon();
                        activity.selectAllPending = false;
                    }
                } else {
                    // Removing any single record means not all are selected, so if the button was
                    // in "deselect all" mode it goes back to "select all".
                    activity.selectedRecords.remove(activity.records.get(position - 1));
                    if (!activity.selectAllPending) {
                        activity.updateSelectAllIcon();
                        activity.selectAllPending = true;
                    }
                }
                // The adapter is redrawn before the counter updates, so the list and the title
                // both show the new selection.
                activity.adapter.refreshList();
                activity.updateCount();
            }
        }
    }

    private RecyclerView recyclerView;
    private HistoryDeleteAdapter adapter;
    private RelativeLayout toolbarLayout;
    private TextView titleSelect;
    private TextView titleNumber;
    private ImageView backButton;
    private ImageView selectAllButton;
    private ImageView deleteButton;
    /**
     * Read from preferences in applyTheme; the adapter and the icon helpers choose colours from
     * it.
     */
    private boolean lightTheme;
    /**
     * True means the next select-all press selects everything; false means it clears everything.
     */
    private boolean selectAllPending = true;
    /**
     * Filled by LoadRecordsTask and shared with the adapter; index i matches adapter position i +
     * 1.
     */
    private List<RecordItem> records = new ArrayList<>();
    /**
     * The records currently chosen for deletion; its size drives the counter and the delete icon.
     */
    private List<RecordItem> selectedRecords = new ArrayList<>();
    /**
     * Adapter position to checked flag, shared with the adapter.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();
    /**
     * Set from the "hasSelectedId" extra; when true, the record at adapter position selectedId
     * starts checked.
     */
    private boolean selectedFromIntent;
    private String selectedCount;
    private int selectedId;
    /**
     * Mirrors the delete icon's current state so updateCount redraws it only when the state
     * changes.
     */
    private boolean deleteEnabled;

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, whether from the back icon or after a delete, so the screen always
        // leaves with the same animation.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom);
    }

    @Override
    public void onClick(View v) {
        // The three toolbar icons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.history_delete_iv_back:
                finish();
                break;
            case R.id.history_delete_iv_select_all:
                toggleSelectAll();
                break;
            case R.id.history_delete_iv_delete:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_delete);
        // Views must be found before setupUi, which reads and themes them.
        findViews();
        setupUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void findViews() {
        recyclerView = findViewById(R.id.history_delete_recycler_view);
        toolbarLayout = findViewById(R.id.history_delete_rl_toolbar);
        titleSelect = findViewById(R.id.history_delete_tv_title_select);
        titleNumber = findViewById(R.id.history_delete_tv_title_number);
        backButton = findViewById(R.id.history_delete_iv_back);
        selectAllButton = findViewById(R.id.history_delete_iv_select_all);
        deleteButton = findViewById(R.id.history_delete_iv_delete);
        // adContainer is not declared in this class; it is assigned here before setupUi calls
        // loadBannerAd.
        adContainer = findViewById(R.id.fl_google_ad);
    }

    private void setupUi() {
        // applyTheme must run before initList, because setDeleteButtonEnabled and the adapter
        // both read lightTheme.
        applyTheme();
        loadBannerAd();
        initList();
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void initList() {
        // Defaults are 0 and false, so a launch without extras starts with nothing selected.
        selectedId = getIntent().getIntExtra("id", 0);
        selectedFromIntent = getIntent().getBooleanExtra("hasSelectedId", false);
        if (selectedFromIntent) {
            titleNumber.setText("1");
        } else {
            titleNumber.setText("0");
        }
        // A preselected record makes the delete icon start enabled and the counter start at 1,
        // before the list has loaded.
        deleteEnabled = selectedFromIntent;

        setDeleteButtonEnabled(deleteEnabled);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Records arrive later, in onPostExecute; until then adapter is null.
        new LoadRecordsTask(this).execute();
    }

    private void toggleSelectAll() {
        // Nothing to select until the records have loaded.
        if (adapter == null) {
            return;
        }
        // Clearing first keeps the addAll below from adding records twice when some were already
        // checked.
        selectedRecords.clear();
        if (selectAllPending) {
            adapter.selectAll(true);
            // updateSelectAllIcon reads selectAllPending before it is flipped, so the icon follows
            // the state before the toggle.
            updateSelectAllIcon();
            selectAllPending = false;
            selectedRecords.addAll(records);
        } else {
            adapter.selectAll(false);
            updateSelectAllIcon();
            selectAllPending = true;
        }
        updateCount();
    }


    /**
     * Runs only after the user confirms the dialog; each record loses its file (when it has a
     * path) and its database row, in that order.
     */
    private void deleteSelectedRecords() {
        for (int i = 0; i < selectedRecords.size(); i++) {
            if (selectedRecords.get(i).getPath() != null) {
                File file = new File(selectedRecords.get(i).getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            HistoryDao.getInstance(getApplicationContext()).delete(selectedRecords.get(i).getRecordId());
        }
        // Drops the deleted items from the list the adapter shows, then resets the selection
        // before redrawing.
        records.removeAll(selectedRecords);
        adapter.selectAll(false);
        selectedRecords.clear();
        adapter.refreshList();
        updateCount();
        Toast.makeText(getApplicationContext(), getString(R.string.history_delete_success),
                Toast.LENGTH_SHORT).show();
        // RESULT_OK with an empty intent tells the launching screen that records were removed.
        setResult(RESULT_OK, new Intent());
    }

    private void showDeleteDialog() {
        // An empty selection shows a toast instead of the dialog.
        if (selectedRecords.size() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.history_delete_no_select),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.history_delete_dialog_title);
        dialogBuilder.setMessage(R.string.history_delete_dialog_message);
        // Confirming deletes, dismisses the dialog and then closes the screen, so the caller gets
        // the result set in deleteSelectedRecords.
        dialogBuilder.setPositiveButton(R.string.dialog_ok, (dialogInterface, i) -> {
            deleteSelectedRecords();
            dialogInterface.dismiss();
            finish();
        });
        dialogBuilder.setNegativeButton(R.string.dialog_cancel, null);

        AlertDialog dialog = dialogBuilder.create();
        // Touches outside the dialog do not close it, so it closes only through its buttons or a
        // cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void applyTheme() {
        // Missing preference defaults to the light theme.
        lightTheme = preferences.getBoolean("isLight", true);
        if (lightTheme) {
            StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
            StatusBarUtil.setLightMode(this);
            // From API 23 the status and navigation bars get light backgrounds with dark icons;
            // API 21 and 22 skip the dark-icon flags and the navigation bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.setNavigationBarColor(getResources().getColor(R.color.light_background_content));
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setStatusBarColor(getResources().getColor(R.color.light_background));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(getResources().getColor(R.color.light_background));
            }

            toolbarLayout.setBackgroundColor(getResources().getColor(R.color.light_background));
            Drawable backDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_close, null);
            backButton.setImageDrawable(DrawableUtils.tintDrawable(backDrawable, getResources().getColor(R.color.dark)));
            Drawable selectAllDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_choose, null);
            selectAllButton.setImageDrawable(DrawableUtils.tintDrawable(selectAllDrawable, getResources().getColor(R.color.dark)));

            titleSelect.setTextColor(getResources().getColor(R.color.dark));
            titleNumber.setTextColor(getResources().getColor(R.color.dark));
            recyclerView.setBackgroundResource(R.color.light_background_content);
        } else {
            // The dark branch also calls setLightMode, the same call as the light branch.
            StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
            StatusBarUtil.setLightMode(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.setNavigationBarColor(getResources().getColor(R.color.dark_background_content));
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(getResources().getColor(R.color.dark_background));
            }
            toolbarLayout.setBackgroundColor(getResources().getColor(R.color.dark_background));
            Drawable backDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_close, null);
            backButton.setImageDrawable(DrawableUtils.tintDrawable(backDrawable, getResources().getColor(R.color.white)));
            Drawable selectAllDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_choose, null);
            selectAllButton.setImageDrawable(DrawableUtils.tintDrawable(selectAllDrawable, getResources().getColor(R.color.white)));

            titleSelect.setTextColor(getResources().getColor(R.color.white));
            titleNumber.setTextColor(getResources().getColor(R.color.white));
            recyclerView.setBackgroundResource(R.color.dark_background_content);
            // The dark style is applied here, after setContentView has already inflated the
            // layout.
            setTheme(R.style.AppThemeDark);
        }
    }

    /**
     * Moves the delete icon only on a change between zero and non-zero selections. With
     * deleteEnabled false and one record selected, the icon is enabled; a later second selection
     * leaves it alone.
     */
    private void updateCount() {
        selectedCount = String.valueOf(selectedRecords.size());
        titleNumber.setText(selectedCount);

        if (selectedRecords.size() > 0 && !deleteEnabled) {
            setDeleteButtonEnabled(true);
            deleteEnabled = true;
        } else if (selectedRecords.size() == 0 && deleteEnabled) {
            setDeleteButtonEnabled(false);
            deleteEnabled = false;
        }
    }

    /**
     * The choose_no drawable appears while selectAllPending is true and the choose drawable while
     * it is false, tinted dark or white by theme. Callers flip selectAllPending right after
     * calling this, so the icon matches the state before the flip.
     */
    private void updateSelectAllIcon() {
        if (lightTheme) {
            if (selectAllPending) {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_choose_no, null);
                selectAllButton.setImageDrawable(DrawableUtils.tintDrawable(drawable, getResources().getColor(R.color.dark)));
            } else {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_choose, null);
                selectAllButton.setImageDrawable(DrawableUtils.tintDrawable(drawable, getResources().getColor(R.color.dark)));
            }
        } else {
            if (selectAllPending) {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_choose_no, null);
                selectAllButton.setImageDrawable(DrawableUtils.tintDrawable(drawable, getResources().getColor(R.color.white)));
            } else {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_choose, null);
                selectAllButton.setImageDrawable(DrawableUtils.tintDrawable(drawable, getResources().getColor(R.color.white)));
            }
        }
    }

    /**
     * Sets the delete button's icon: tinted when enabled is true, dimmed when it is false. The
     * dimmed look uses a separate drawable in the light theme and a translucent tint in the dark
     * theme.
     */
    private void setDeleteButtonEnabled(boolean enabled) {
        if (enabled) {
            if (lightTheme) {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_delete, null);
                deleteButton.setImageDrawable(DrawableUtils.tintDrawable(drawable, getResources().getColor(R.color.dark)));
            } else {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_delete, null);
                deleteButton.setImageDrawable(DrawableUtils.tintDrawable(drawable, getResources().getColor(R.color.white)));
            }
        } else {
            if (lightTheme) {
                deleteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_history_delete_no));
            } else {
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_delete, null);
                deleteButton.setImageDrawable(DrawableUtils.tintDrawable(drawable, getResources().getColor(R.color.translucent_white)));
            }
        }
    }
}
