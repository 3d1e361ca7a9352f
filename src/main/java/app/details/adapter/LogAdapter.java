/*
 * Feeds a RecyclerView with one flat list that mixes date header rows and event rows. Each entry's
 * EntryType number serves as the view type, so onCreateViewHolder inflates the matching layout and
 * onBindViewHolder casts the holder back by the same test. Dates and times arrive as compact digit
 * strings; they are parsed with fixed patterns and reformatted for display, and the raw string is
 * shown whenever parsing fails. All formatters are built once in the constructor and reused on
 * every bind.
 */
package app.details.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.locale.LocaleHelper;
import app.util.CommonUtils;

import com.renneza.antispy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public SimpleDateFormat timestampParser;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat dateParser;
    public SimpleDateFormat headerFormat;

    // Replaced in the constructor by the context's layout direction; it decides whether event text
    // is aligned to START or END.
    public boolean ltr = true;
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<LogEntry> entries;

    public LogAdapter(Context context, ArrayList<LogEntry> entries) {
        this.context = context;
        this.entries = entries;
        this.inflater = LayoutInflater.from(context);
        this.ltr = CommonUtils.isLayoutLtr(context);

        // Both parsers use the device default locale because they read digits only, while
        // headerFormat uses the app's saved language so weekday and month names follow the in-app
        // setting.
        dateParser = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        timestampParser = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // Read once, so a change to the system 24-hour setting only shows after the adapter is
        // rebuilt; for example 154500 at the end of a timestamp becomes 15:45:00 or 03:45:00 PM.
        String timeFormatString = DateFormat.is24HourFormat(context) ? "HH:mm:ss" : "hh:mm:ss a";
        timeFormat = new SimpleDateFormat(timeFormatString, Locale.getDefault());
        headerFormat = new SimpleDateFormat("EEE, d MMM yyyy", LocaleHelper.getLocale(context));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        return entries.get(position).type.toInt();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Padding is set on every bind, including zero for middle rows, because holders are
        // recycled: a holder first bound at position 0 or at the end would otherwise keep its
        // extra 10dp top or 40dp bottom space elsewhere.
        int top = position == 0 ? CommonUtils.dpToPx(context, 10.0) : 0;
        int bottom = position == getItemCount() - 1 ? CommonUtils.dpToPx(context, 40.0) : 0;
        viewHolder.itemView.setPadding(0, top, 0, bottom);
        if (getItemViewType(position) == LogEntry.EntryType.Date.toInt()) {
            DateHolder holder = ((DateHolder) viewHolder);
            try {
                Date date = dateParser.parse(entries.get(position).date);
                String title = headerFormat.format(date);
                holder.titleText.setText(title);
            } catch (ParseException e) {
                // Falls back to the unparsed date string, so a malformed value still shows instead
                // of leaving a stale title from a recycled holder.
                holder.titleText.setText(entries.get(position).date);
            }
        } else {
            EventHolder holder = ((EventHolder) viewHolder);

            holder.eventText.setText(entries.get(position).event.getEvent());
            holder.eventText.setGravity(ltr ? Gravity.START : Gravity.END);
            holder.timeText.setGravity(ltr ? Gravity.START : Gravity.END);

            try {
                // event.getTime() must match yyyyMMddHHmmss; only the time part reaches the
                // screen, since the date is shown by the header row.
                Date time = timestampParser.parse(entries.get(position).event.getTime());
                String timeString = timeFormat.format(time);
                holder.timeText.setText(timeString);
            } catch (ParseException e) {
                holder.timeText.setText(entries.get(position).event.getTime());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the Date value (0) gets the header layout; any other view type gets the event
        // layout.
        if (viewType == LogEntry.EntryType.Date.toInt()) {
            return new DateHolder(inflater.inflate(R.layout.adapter_logs_date, parent, false));
        } else {
            return new EventHolder(inflater.inflate(R.layout.adapter_logs_event, parent, false));
        }
    }

    public static class EventHolder extends RecyclerView.ViewHolder {
        public TextView eventText;
        public TextView timeText;

        public EventHolder(View v) {
            super(v);
            eventText = v.findViewById(R.id.mEvent);
            timeText = v.findViewById(R.id.mEventTime);
        }
    }

    public static class DateHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        public DateHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.mTitle);
        }
    }

    // Wraps either a header date string or an event; each constructor sets just one of them and
    // leaves the other null.
    public static class LogEntry {
        public EntryType type;
        public String date;
        public app.breach.LogEntry event;

        /**
         * Fixed integers give RecyclerView stable view-type ids, 0 for headers and 1 for events.
         */
        public enum EntryType {
            Date(0),
            Event(1);

            private final int value;

            EntryType(int value) {
                this.value = value;
            }

            public int toInt() {
                return value;
            }
        }

        public LogEntry(String date) {
            this.date = date;
        }

        public LogEntry(app.breach.LogEntry event) {
            this.event = event;
        }
    }
}
