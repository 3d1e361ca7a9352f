/*
 * Keeps a per-day history in Prefs under the "statistics" key as a list of Statistic objects. Each
 * entry has a yyyyMMdd date and holds that day's log entries, warnings and threats. get finds the
 * entry for a date or makes a new unsaved one. Callers change it and pass it to update, which
 * replaces the stored entry with the same date or, if there is none, prepends it through add. add
 * drops the last entry whenever an insert pushes the list past 365. add and update read the whole
 * list and write it all back.
 */
package com.renneza.security.lite.utility;

import android.content.Context;

import app.threat.match.ThreatMatch;
import app.activity.Prefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Statistics {
    public static final String dateFormat = "yyyyMMdd";
    public static final String dateFormat_time = "yyyyMMddHHmmss";

    public static class Statistic {
        public String date;
        public ArrayList<Logfile> logfile = new ArrayList<>();
        public ArrayList<ThreatMatch> detectedWarnings = new ArrayList<>();
        public ArrayList<ThreatMatch> detectedThreats = new ArrayList<>();

        /**
         * Only the day is kept, so any two Dates on the same calendar day in the default time zone
         * map to one entry.
         */
        public Statistic(Date date) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            this.date = sdf.format(date);
        }

        /**
         * Throws ParseException if date does not match yyyyMMdd.
         */
        public Date getDate() throws ParseException {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
            return sdf.parse(date);
        }
    }

    /**
     * One event plus the time it was created, formatted as yyyyMMddHHmmss in the default locale
     * and time zone.
     */
    public static class Logfile {
        private String mTime;
        private String mEvent;

        public Logfile(String event) {
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat_time, Locale.getDefault());
            mTime = sdf.format(new Date());
            mEvent = event;
        }

        public String getTime() {
            return mTime;
        }

        public String getEvent() {
            return mEvent;
        }
    }

    /**
     * A failure while reading or casting the stored list returns the entries collected so far
     * instead of throwing.
     */
    public static List<Statistic> getAllStatistics(Context context) {
        Prefs tinyDB;
        ArrayList<Statistic> mStatistics = new ArrayList<>();

        try {
            tinyDB = new Prefs(context);
            ArrayList<Object> statistics = tinyDB.getObjectList("statistics", Statistic.class);
            for (Object statistic : statistics) {
                mStatistics.add((Statistic) statistic);
            }
        } catch (Exception ignored) {
        }

        return mStatistics;
    }

    public static void add(Context context, Statistic statistic) {
        Prefs tinyDB = new Prefs(context);
        ArrayList<Object> statistics = tinyDB.getObjectList("statistics", Statistic.class);

        // New entries go to the front, so the element removed from the end is the earliest one
        // added.
        statistics.add(0, statistic);
        if (statistics.size() > 365) {
            statistics.remove(statistics.size() - 1);
        }

        tinyDB.putObjectList("statistics", statistics);
    }

    public static Statistic get(Context context, Date date) {
        Prefs tinyDB = new Prefs(context);
        ArrayList<Object> statistics = tinyDB.getObjectList("statistics", Statistic.class);

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String today = sdf.format(date);
        for (int i = 0; i < statistics.size(); i++) {
            if (today.equals(((Statistic) statistics.get(i)).date)) {
                return (Statistic) statistics.get(i);
            }
        }

        // This new entry is not stored; it is kept only if it is later passed to update or add.
        return new Statistic(date);
    }

    public static void clear(Context context) {
        new Prefs(context).putObjectList("statistics", new ArrayList<>());
    }

    public static void update(Context context, Statistic statistic) {
        Prefs tinyDB = new Prefs(context);
        ArrayList<Object> statistics = tinyDB.getObjectList("statistics", Statistic.class);

        // Matches on the date string alone and takes the first match, so an entry for a day
        // already stored overwrites it instead of adding a second one.
        int index = -1;
        for (int i = 0; i < statistics.size(); i++) {
            if (statistic.date.equals(((Statistic) statistics.get(i)).date)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            // Inserting at index pushes the old entry to index + 1, where it is removed. For
            // example, with a match at 2, the new entry goes to 2 and the old one, now at 3, is
            // dropped.
            statistics.add(index, statistic);
            statistics.remove(index + 1);
            tinyDB.putObjectList("statistics", statistics);
        } else {
            add(context, statistic);
        }
    }
}
