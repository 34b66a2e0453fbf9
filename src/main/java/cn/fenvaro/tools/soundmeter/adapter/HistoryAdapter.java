/*
 * Adapts the caller's record list to rows, with one header row in front. getItemCount adds 1,
 * getItemViewType gives 0 only at position 0, and onBindViewHolder skips the header and maps
 * position p to records.get(p - 1). Each record row is recoloured for the theme on every bind and
 * then filled from its record. Taps and long presses reach the listener with the adapter position,
 * and the receiver does the minus-one itself.
 */
package cn.fenvaro.tools.soundmeter.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvaro.tools.soundmeter.model.RecordItem;
import cn.fenvaro.tools.soundmeter.utils.DrawableUtils;
import cn.fenvaro.tools.soundmeter.utils.TimeFormatUtils;

import fenvaro.app.tools.soundmeter.noisedetector.R;

import java.util.List;

/**
 * The history list, laid out as HistoryDeleteAdapter without the selection: row 0 is the header and
 * record i sits at adapter position i + 1. Rows reuse item_history_delete_view with the check box
 * hidden.
 */
public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, and never changed here; the owner clearing and refilling the
     * list and then calling a notify method is how the rows get new data.
     */
    private List<RecordItem> records;
    private boolean lightTheme;
    private Context context;
    /**
     * The click lambdas read this field when a row is clicked, not when it is bound, so the
     * listener only has to be set before the first click.
     */
    private OnItemClickListener itemClickListener;

    public HistoryAdapter(Context context, List<RecordItem> records, boolean lightTheme) {
        this.context = context;
        this.records = records;
        this.lightTheme = lightTheme;
    }

    /**
     * position is an adapter position (first record is 1).
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The tip text is set once, here at inflation; the header is never rebound.
            View topView = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_top_tip_layout, parent, false);
            ((TextView) topView.findViewById(R.id.history_top_tip_tv)).setText(R.string.history_list_tip);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass for the
            // header.
            return new RecyclerView.ViewHolder(topView) {
            };
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_delete_view, parent, false);
        return new ItemViewHolder(itemView);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView indexView;
        private TextView titleView;
        private TextView startTimeView;
        private TextView durationView;
        private TextView statusView;
        private TextView minValue;
        private TextView avgValue;
        private TextView maxValue;
        private TextView[] texts;
        private ImageView durationIcon;
        private View dividerView;

        ItemViewHolder(View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.item_history_delete_tv_index);
            titleView = itemView.findViewById(R.id.item_history_delete_roll_tv_title);
            startTimeView = itemView.findViewById(R.id.item_history_delete_tv_start_time);
            durationView = itemView.findViewById(R.id.item_history_delete_tv_duration);
            statusView = itemView.findViewById(R.id.item_history_delete_tv_status);
            minValue = itemView.findViewById(R.id.item_history_delete_tv_min_value);
            avgValue = itemView.findViewById(R.id.item_history_delete_tv_avg_value);
            maxValue = itemView.findViewById(R.id.item_history_delete_tv_max_value);
            // Every label here is recoloured for the theme in onBindViewHolder; startTimeView is
            // not in the array and keeps the colour from the layout.
            texts = new TextView[]{indexView, titleView, durationView, statusView, minValue, avgValue, maxValue,
                    itemView.findViewById(R.id.item_history_delete_tv_min),
                    itemView.findViewById(R.id.item_history_delete_tv_avg),
                    itemView.findViewById(R.id.item_history_delete_tv_max)};
            durationIcon = itemView.findViewById(R.id.item_history_delete_iv_duration);
            dividerView = itemView.findViewById(R.id.item_history_delete_v_dividing_line);
            // The shared row layout has a selection check box that this list never uses, so GONE
            // takes it out of the layout entirely.
            itemView.findViewById(R.id.item_history_delete_cb_select).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ItemViewHolder)) {
            return;
        }
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // Position 1 maps to records.get(0), the first record in the list.
        RecordItem item = records.get(position - 1);
        // The same colours per theme as HistoryDeleteAdapter, which gets the light-theme flag.
        int textColor = context.getResources().getColor(lightTheme ? R.color.item_history_text_white : R.color.item_history_text_dark);
        for (TextView text : viewHolder.texts) {
            text.setTextColor(textColor);
        }
        viewHolder.dividerView.setBackgroundColor(context.getResources().getColor(
                lightTheme ? R.color.item_history_dividing_line_white : R.color.item_history_dividing_line_dark));
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.icon_history_time, null);
        viewHolder.durationIcon.setImageDrawable(DrawableUtils.tintDrawable(drawable, textColor));

        // Shows the adapter position, so thanks to the header offset the numbering starts at "1.".
        viewHolder.indexView.setText(position + ".");
        // TextUtils.isEmpty covers both null and "", so an untitled record shows its start time
        // twice, here and in the start time field.
        viewHolder.titleView.setText(TextUtils.isEmpty(item.getTitle()) ? TimeFormatUtils.formatDateTime(item.getStartTime()) : item.getTitle());
        viewHolder.startTimeView.setText(TimeFormatUtils.formatDateTime(item.getStartTime()));
        viewHolder.durationView.setText(TimeFormatUtils.formatDuration(item.getDuration()));
        viewHolder.statusView.setText(item.getStatus());
        // The cast truncates toward zero, so 49.8 is shown as 49.
        viewHolder.minValue.setText(String.valueOf((int) item.getMinValue()));
        viewHolder.avgValue.setText(String.valueOf((int) item.getAvgValue()));
        viewHolder.maxValue.setText(String.valueOf((int) item.getMaxValue()));

        // Both lambdas capture the position this row was bound with.
        viewHolder.itemView.setOnClickListener(v -> itemClickListener.onItemClick(position));
        viewHolder.itemView.setOnLongClickListener(v -> {
            itemClickListener.onItemLongClick(position);
            // Returning true marks the long press as handled, so no click is delivered after it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // An empty list still gives 1, the header alone; only a null list gives 0 rows.
        return records == null ? 0 : records.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }
}
