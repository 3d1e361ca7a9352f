/*
 * Backs a ListView with a fixed array of LogFileItem, showing each item's label in one row. The
 * text colour is chosen on every getView call from the item's selected flag, accent when selected
 * and tint otherwise, so a flag changed by the caller shows once that row is drawn again. The
 * array reference is final but its items stay mutable through selected.
 */
package app.details.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;

@SuppressWarnings({"WeakerAccess", "ConstantConditions"})
public class LogFileAdapter extends BaseAdapter implements ListAdapter {

    public final Context context;
    public final LogFileItem[] items;

    public LogFileAdapter(Context context, LogFileItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart; callers must work by position.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        View view = contentView;
        // Reuses the recycled row when one is passed and inflates only when none exists; the
        // layout is inflated without a parent, so its root layout parameters are not applied.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_logfile_delete, null);
        }

        TextView title = view.findViewById(R.id.mTitle);
        title.setText(items[position].label);
        title.setTextColor(ContextCompat.getColor(context, items[position].selected ? R.color.colorAccent : R.color.colorTint));

        return view;
    }

    // number is stored alongside the label but not read by this adapter.
    public static class LogFileItem {
        public final String label;
        public final int number;
        public boolean selected = false;

        /**
         * This form always starts unselected; use the three-argument constructor to preselect an
         * item.
         */
        public LogFileItem(String label, int number) {
            this.number = number;
            this.label = label;
            selected = false;
        }

        public LogFileItem(String label, int number, boolean selected) {
            this.number = number;
            this.label = label;
            this.selected = selected;
        }
    }
}
