/*
 * Shows the stored sound records in a RecyclerView whose row 0 is a header, so every list index is
 * the adapter position minus one. onCreate must pick the theme before it builds the adapter,
 * because the adapter takes lightTheme once. It must also build the adapter before loadRecords,
 * which notifies it. loadRecords decodes each stored row's JSON into the records list, which the
 * adapter reads by reference. A tap renames a record in place and writes it back by its row id,
 * while the delete icon or a long press starts HistoryDeleteActivity for a result, and
 * onActivityResult reloads the list when that screen reports RESULT_OK.
 */
package cn.fenvaro.tools.soundmeter.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.adapter.HistoryAdapter;
import cn.fenvaro.tools.soundmeter.database.HistoryDao;
import cn.fenvaro.tools.soundmeter.model.HistoryItem;
import cn.fenvaro.tools.soundmeter.model.RecordItem;
import cn.fenvaro.tools.soundmeter.utils.DrawableUtils;
import cn.fenvaro.tools.soundmeter.utils.HistoryUtils;
import cn.fenvaro.tools.soundmeter.utils.KeyboardUtils;
import cn.fenvaro.tools.soundmeter.utils.NavigationUtils;
import cn.fenvaro.tools.soundmeter.utils.ToastUtils;

import com.google.gson.Gson;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录: lists the saved records, renames one on tap and opens the delete screen.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener, HistoryAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private RelativeLayout toolbarLayout;
    private TextView titleView;
    private ImageView backButton;
    private ImageView deleteButton;
    /**
     * Set by applyTheme and handed to HistoryAdapter at construction; the adapter keeps its own
     * copy, so changing this later does not recolour the rows.
     */
    private boolean lightTheme;
    /**
     * Shared with HistoryAdapter by reference: loadRecords clears and refills this same list, so
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<RecordItem> records = new ArrayList<>();
    private Gson gson = new Gson();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        recyclerView = findViewById(R.id.history_recycler_view);
        toolbarLayout = findViewById(R.id.history_rl_toolbar);
        titleView = findViewById(R.id.history_tv_title);
        backButton = findViewById(R.id.history_iv_back);
        deleteButton = findViewById(R.id.history_iv_delete);
        adContainer = findViewById(R.id.fl_google_ad);

        // Runs before the adapter is created, since the adapter reads lightTheme only in its
        // constructor.
        applyTheme();
        loadBannerAd();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryAdapter(getApplicationContext(), records, lightTheme);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        // Needs the adapter to exist already, because loadRecords ends with
        // adapter.notifyDataSetChanged.
        loadRecords();
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_iv_back:
                finish();
                break;
            case R.id.history_iv_delete:
                // The delete screen is started for a result under NavigationUtils.requestCode,
                // which is what lets onActivityResult reload the list after a deletion.
                NavigationUtils.openActivity(this, HistoryDeleteActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled delete screen, or any other request, leaves the list as it is.
        if (requestCode == NavigationUtils.requestCode && resultCode == RESULT_OK) {
            loadRecords();
        }
    }

    /**
     * Reads every stored record, newest first (HistoryDao.getAll), with the row id as recordId.
     */
    private void loadRecords() {
        // Cleared rather than replaced so the adapter's reference stays valid; with no stored rows
        // the list ends empty and only the header row remains.
        records.clear();
        for (HistoryItem item : HistoryDao.getInstance(getApplicationContext()).getAll()) {
            RecordItem recordItem = gson.fromJson(item.getHistoryJson(), RecordItem.class);
            // The id comes from the database row, not from the JSON, and it is what the rename
            // dialog passes to HistoryDao.update.
            recordItem.setRecordId(item.getRecordId());
            records.add(recordItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position) {
        // Adapter position 0 is the header, so a tap on position 2 edits records.get(1), the
        // second newest record.
        RecordItem record = records.get(position - 1);
        EditText editText = new EditText(this);
        editText.setSingleLine(true);
        editText.setText(record.getTitle());
        // Puts the cursor after the current title; an untitled record has a null title, and the
        // field starts empty.
        editText.setSelection(editText.getText().length());
        new AlertDialog.Builder(this)
                .setTitle(R.string.history_list_rename)
                .setView(editText)
                .setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    // Trimmed first, so a name of only spaces counts as empty and is refused with
                    // the same toast. The dialog closes on OK in every branch, so a refused name
                    // has to be typed again after a new tap.
                    String title = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(title)) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.history_list_name_empty));
                    } else if (HistoryUtils.hasRecordWithTitle(getApplicationContext(), title)) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.history_list_name_used));
                    } else {
                        // Changes the record held in the list, so the row shows the new title at
                        // once. The record is then stored as a fresh HistoryItem carrying only the
                        // JSON and is updated in place by its row id.
                        record.setTitle(title);
                        HistoryItem item = new HistoryItem();
                        item.setHistoryJson(gson.toJson(record));
                        HistoryDao.getInstance(getApplicationContext()).update(record.getRecordId(), item);
                        // Uses the adapter position, not the list index, because the header shifts
                        // every row by one.
                        adapter.notifyItemChanged(position);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
        // Called after show(), once the field sits in the dialog's window.
        KeyboardUtils.showKeyboard(editText, this);
    }

    @Override
    public void onItemLongClick(int position) {
        // Passes the adapter position unchanged; the delete screen reads it the same way, so a
        // long press on row 2 preselects row 2 there.
        NavigationUtils.openActivityWithId(this, HistoryDeleteActivity.class, position);
    }

    private void applyTheme() {
        // Defaults to the light theme when no preference has been saved, as HistoryDeleteActivity.
        lightTheme = preferences.getBoolean("isLight", true);
        int background = getResources().getColor(lightTheme ? R.color.light_background : R.color.dark_background);
        int iconColor = getResources().getColor(lightTheme ? R.color.dark : R.color.white);
        getWindow().setStatusBarColor(background);
        getWindow().setNavigationBarColor(getResources().getColor(
                lightTheme ? R.color.light_background_content : R.color.dark_background_content));
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, hence the version check.
        // LAYOUT_FULLSCREEN is set only in this branch, so only the light theme lays content out
        // under the status bar.
        if (lightTheme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        toolbarLayout.setBackgroundColor(background);
        titleView.setTextColor(iconColor);
        // The back and delete icons are tinted with the title text colour: dark in the light
        // theme, white in the dark one.
        backButton.setImageDrawable(DrawableUtils.tintDrawable(
                ResourcesCompat.getDrawable(getResources(), R.mipmap.icon_back, null), iconColor));
        deleteButton.setImageDrawable(DrawableUtils.tintDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.icon_history_delete, null), iconColor));
        recyclerView.setBackgroundResource(lightTheme ? R.color.light_background_content : R.color.dark_background_content);
        if (!lightTheme) {
            setTheme(R.style.AppThemeDark);
        }
    }
}
