/*
 * Feeds a RecyclerView with a log made of two kinds of rows: date headers and logged events, each
 * wrapped as an Items entry built by createDate or createEvent. getItemViewType turns each entry's
 * ViewType into 0 or 1. onCreateViewHolder picks the header or event layout from that number, and
 * onBindViewHolder fills the row by parsing the stored compact timestamp strings and reformatting
 * them for display. The four formats are built once in the constructor and reused by every bind.
 * The caller's list is held by reference, so its order is the row order.
 */
package com.renneza.security.lite.utility.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.security.lite.R;
import com.renneza.security.lite.language.Language;
import com.renneza.security.lite.utility.Statistics;
import app.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LogfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<Items> items;
    /**
     * Parsers for the stored strings: formatDate reads eight-digit year-month-day keys and
     * formatTime reads fourteen-digit year-month-day-hour-minute-second stamps, both in the device
     * default locale.
     */
    private SimpleDateFormat formatDate;
    private SimpleDateFormat formatTime;
    /**
     * Display formats: formatTimeEnd shows only the time of day, and formatDateEnd shows weekday,
     * day, short month and year in the locale from Language, so those names follow the app
     * language rather than the device default.
     */
    private SimpleDateFormat formatTimeEnd;
    private SimpleDateFormat formatDateEnd;
    private boolean isLTR = true;

    public LogfileAdapter(Context context, ArrayList<Items> items) {
        this.context = context;
        this.items = items;

        mInflater = LayoutInflater.from(context);

        // Read once here; every event bind uses it to align the texts.
        isLTR = CommonUtils.isLayoutLtr(context);

        formatDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        formatTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

        String pattern = "hh:mm:ss a";
        // Follows the device clock setting, so 14:25:09 shows as "02:25:09 PM" in 12-hour mode.
        if (DateFormat.is24HourFormat(context)) pattern = "HH:mm:ss";

        formatTimeEnd = new SimpleDateFormat(pattern, Locale.getDefault());
        formatDateEnd = new SimpleDateFormat("EEE, d MMM yyyy", Language.getLocale(context));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the date id gets the event layout.
        if (viewType == Items.ViewType.Date.toInt()) {
            return new DateViewHolder(mInflater.inflate(R.layout.adapter_logs_date, parent, false));
        }

        return new EventViewHolder(mInflater.inflate(R.layout.adapter_logs_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Adds 3dp above the first row and 40dp below the last. Other rows get zero explicitly,
        // because a recycled holder would otherwise keep the padding from an earlier first or last
        // position.
        holder.itemView.setPadding(0, position == 0 ? CommonUtils.dpToPx(context, 3) : 0, 0, position == getItemCount() - 1 ? CommonUtils.dpToPx(context, 40) : 0);

        if (getItemViewType(position) == Items.ViewType.Date.toInt()) {
            DateViewHolder dateViewHolder = (DateViewHolder) holder;
            try {
                // The header's date string is parsed and then reformatted; if it does not match
                // the eight-digit pattern, the raw string is shown instead and the bind still
                // completes.
                Date date = formatDate.parse(items.get(position).date);
                dateViewHolder.mTitle.setText(formatDateEnd.format(date));
            } catch (ParseException e) {
                dateViewHolder.mTitle.setText(items.get(position).date);
            }
        } else {
            EventViewHolder eventViewHolder = (EventViewHolder) holder;

            eventViewHolder.mEvent.setText(items.get(position).logfile.getEvent());
            // Both texts align to START in left-to-right layouts and to END otherwise.
            eventViewHolder.mEvent.setGravity(isLTR ? Gravity.START : Gravity.END);
            eventViewHolder.mEventTime.setGravity(!isLTR ? Gravity.END : Gravity.START);

            try {
                // Only the time-of-day part of the fourteen-digit stamp is displayed; a stamp that
                // cannot be parsed appears verbatim.
                Date timestamp = formatTime.parse(items.get(position).logfile.getTime());
                eventViewHolder.mEventTime.setText(formatTimeEnd.format(timestamp));
            } catch (ParseException e) {
                eventViewHolder.mEventTime.setText(items.get(position).logfile.getTime());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for date headers and 1 for events.
        return items.get(position).viewType.toInt();
    }

    // Item class

    public static class Items {
        private static final int ID_DATE = 0;
        private static final int ID_EVENT = 1;
        private ViewType viewType;
        private String date;
        private Statistics.Logfile logfile;

        private Items(String date) {
            this.date = date;
        }

        private Items(Statistics.Logfile logfile) {
            this.logfile = logfile;
        }

        public static Items createDate(String date) {
            Items items = new Items(date);
            items.viewType = ViewType.Date;

            return items;
        }

        public static Items createEvent(Statistics.Logfile logfile) {
            Items items = new Items(logfile);
            items.viewType = ViewType.Event;

            return items;
        }

        private enum ViewType {
            Date(ID_DATE),
            Event(ID_EVENT);

            private final int value;

            ViewType(int value) {
                this.value = value;
            }

            public int toInt() {
                return value;
            }
        }
    }

    private static class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView mEvent, mEventTime;

        private EventViewHolder(@NonNull View view) {
            super(view);

            mEvent = view.findViewById(R.id.mEvent);
            mEventTime = view.findViewById(R.id.mEventTime);
        }
    }

    private static class DateViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;

        private DateViewHolder(@NonNull View view) {
            super(view);

            mTitle = view.findViewById(R.id.mTitle);
        }
    }
}
