/*
 * Binds the multi-select delete list of recorded sessions, with a tip header at position 0 and the
 * record at list index i shown at position i+1. Which rows are selected lives in a
 * SparseBooleanArray keyed by adapter position. The caller supplies this array and keeps the same
 * reference, selectAll fills or clears it, and each bind reads it to tick the box and tint the
 * row. Row clicks go to the registered listener with the bound position and holder. The lightTheme
 * flag picks text, divider and icon colors on every bind.
 */
package cn.fenvaro.tools.soundmeter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.model.RecordItem;
import cn.fenvaro.tools.soundmeter.utils.DensityUtils;
import cn.fenvaro.tools.soundmeter.utils.TimeFormatUtils;
import cn.fenvaro.tools.soundmeter.utils.DrawableUtils;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.util.List;

public class HistoryDeleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter position p reads records.get(p - 1) because position 0 is the header.
     */
    private List<RecordItem> records;
    /**
     * Keys are adapter positions starting at 1, not list indexes; a missing key reads as
     * unselected.
     */
    private SparseBooleanArray checkedItems;
    /**
     * One-shot request set by setPendingSelection and consumed by the first matching bind in
     * updateCheckState.
     */
    private boolean pendingSelect;
    private int pendingPosition;
    private boolean lightTheme;
    private Context context;
    private OnItemClickListener itemClickListener;

    public HistoryDeleteAdapter(Context context, List<RecordItem> records, boolean lightTheme, SparseBooleanArray checkedItems) {
        this.context = context;
        this.records = records;
        this.lightTheme = lightTheme;
        this.checkedItems = checkedItems;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ItemViewHolder viewHolder);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns the position itself, so only position 0 gets the header layout.
        // Each record position has its own view type, and holders are pooled per type.
        if (viewType == 0) {
            View topView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_top_tip_layout, parent, false);
            TextView textView = topView.findViewById(R.id.history_top_tip_tv);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
            // The cast assumes the tip text's parent is a LinearLayout; the margin adds 2dp below
            // the tip.
            params.bottomMargin = DensityUtils.dpToPx(context, 2.0F);
            textView.setLayoutParams(params);
            // RecyclerView.ViewHolder is abstract, so the header uses an empty anonymous subclass.
            return new RecyclerView.ViewHolder(topView) {
            };
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_delete_view, parent, false);
            return new ItemViewHolder(itemView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView indexView;
        private TextView titleView;
        private TextView startTimeView;
        private TextView durationView;
        private TextView statusView;
        private TextView minLabel;
        private TextView minValue;
        private TextView avgLabel;
        private TextView avgValue;
        private TextView maxLabel;
        private TextView maxValue;
        /**
         * Public so a click listener can read or toggle the box through the holder it receives.
         */
        public CheckBox checkBox;
        private ImageView durationIcon;
        private View dividerView;

        ItemViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.item_history_delete_tv_index);
            titleView = itemView.findViewById(R.id.item_history_delete_roll_tv_title);
            durationView = itemView.findViewById(R.id.item_history_delete_tv_duration);
            statusView = itemView.findViewById(R.id.item_history_delete_tv_status);
            minLabel = itemView.findViewById(R.id.item_history_delete_tv_min);
            minValue = itemView.findViewById(R.id.item_history_delete_tv_min_value);
            avgLabel = itemView.findViewById(R.id.item_history_delete_tv_avg);
            avgValue = itemView.findViewById(R.id.item_history_delete_tv_avg_value);
            maxLabel = itemView.findViewById(R.id.item_history_delete_tv_max);
            maxValue = itemView.findViewById(R.id.item_history_delete_tv_max_value);
            startTimeView = itemView.findViewById(R.id.item_history_delete_tv_start_time);
            durationIcon = itemView.findViewById(R.id.item_history_delete_iv_duration);
            checkBox = itemView.findViewById(R.id.item_history_delete_cb_select);
            dividerView = itemView.findViewById(R.id.item_history_delete_v_dividing_line);
        }
    }

    /**
     * Stores the position and flag; they are read only on the next bind of that position.
     */
    public void setPendingSelection(int position, boolean select) {
        this.pendingPosition = position;
        this.pendingSelect = select;
    }

    private void updateCheckState(ItemViewHolder viewHolder, int position, int pendingPosition) {
        // pendingSelect is reset after its first match, so the request applies once. On the next
        // line the box state is then taken from checkedItems.
        if (pendingSelect && position == pendingPosition) {
            viewHolder.checkBox.setChecked(true);
            pendingSelect = false;
        }
        viewHolder.checkBox.setChecked(checkedItems.get(position));
        // Selected rows get a theme-dependent background. Unselected rows have their background
        // cleared, so a recycled view does not keep a stale highlight.
        if (viewHolder.checkBox.isChecked()) {
            if (lightTheme) {
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.history_delete_item_selected_dark));
            }
        } else {
            viewHolder.itemView.setBackground(null);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has no data, so binding position 0 returns at once.
        if (position == 0) {
            return;
        }
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            RecordItem item = records.get(position - 1);
            // Colors are set on every bind, so a holder always matches the current lightTheme
            // value.
            if (lightTheme) {
                viewHolder.indexView.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                viewHolder.durationView.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                viewHolder.minLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                viewHolder.minValue.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                viewHolder.avgLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                viewHolder.avgValue.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                viewHolder.maxLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                viewHolder.maxValue.setTextColor(context.getResources().getColor(R.color.item_history_text_white));
                viewHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.item_history_dividing_line_white));
                // The time icon is loaded fresh on each bind and tinted with the same color as the
                // text.
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_history_time, null);
                viewHolder.durationIcon.setImageDrawable(DrawableUtils.tintDrawable(drawable, context.getResources().getColor(R.color.item_history_text_white)));
            } else {
                viewHolder.indexView.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                viewHolder.durationView.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                viewHolder.minLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                viewHolder.minValue.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                viewHolder.avgLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                viewHolder.avgValue.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                viewHolder.maxLabel.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                viewHolder.maxValue.setTextColor(context.getResources().getColor(R.color.item_history_text_dark));
                viewHolder.dividerView.setBackgroundColor(context.getResources().getColor(R.color.item_history_dividing_line_dark));
                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_history_time, null);
                viewHolder.durationIcon.setImageDrawable(DrawableUtils.tintDrawable(drawable, context.getResources().getColor(R.color.item_history_text_dark)));
            }
            // The visible number is the adapter position, so records.get(0) shows as "1.",
            // records.get(1) as "2.", and so on.
            viewHolder.indexView.setText(position + ".");
            // A null or empty title falls back to the formatted start time.
            viewHolder.titleView.setText(TextUtils.isEmpty(item.getTitle()) ? TimeFormatUtils.formatDateTime(item.getStartTime()) : item.getTitle());
            viewHolder.startTimeView.setText(TimeFormatUtils.formatDateTime(item.getStartTime()));
            viewHolder.durationView.setText(TimeFormatUtils.formatDuration(item.getDuration()));
            viewHolder.statusView.setText(item.getStatus());
            // The int cast drops any fractional part, so a reading of 54.9 shows as "54".
            viewHolder.minValue.setText(String.valueOf((int) item.getMinValue()));
            viewHolder.avgValue.setText(String.valueOf((int) item.getAvgValue()));
            viewHolder.maxValue.setText(String.valueOf((int) item.getMaxValue()));

            updateCheckState(viewHolder, position, pendingPosition);

            // The lambda captures the position at bind time. itemClickListener must be set before
            // the user taps a row, or the click throws.
            viewHolder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(position, viewHolder));
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header: 3 records give a count of 4. A null list gives 0, so even
        // the header is not shown.
        return records == null ? 0 : records.size() + 1;
    }

    public void selectAll(boolean selected) {
        if (!selected) {
            checkedItems.clear();
        } else {
            // Keys run from 1 to size to match adapter positions. For 3 records, keys 1, 2 and 3
            // are set to true.
            for (int i = 1; i < records.size() + 1; i++) {
                checkedItems.put(i, true);
            }
        }
        // Rebinding every row makes updateCheckState reflect the new selection.
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row after the list or the selection changed.
     */
    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which only matters if stable ids are turned on.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
