/*
 * Shows the saved scan history as a list of date header rows, each followed by that day's event
 * rows, and lets the user delete history for a chosen period. onCreate loads the reports through
 * CommonUtils.loadStatistics and hands them to populateLogs, which rebuilds the RecyclerView. The
 * delete menu opens a dialog of periods, and the click handler trims the same "statistics" list,
 * writes it back through Prefs and calls populateLogs again, so the screen matches what was
 * stored.
 */
package com.renneza.antispy;

import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.activity.Prefs;
import app.breach.DateHelper;
import app.breach.DialogBuilder;
import app.breach.LogEntry;
import app.breach.ScanReport;
import app.details.adapter.LogAdapter;
import app.details.adapter.LogFileAdapter;
import app.util.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Logs extends BaseActivity {

    /**
     * Shows at most the first 15 reports in the order given, so with 20 stored days only the first
     * 15 appear.
     */
    public final void populateLogs(List<ScanReport> logs) {
        List<ScanReport> list = new ArrayList<>();
        for (int i = 0; i < Math.min(logs.size(), 15); i++) {
            list.add(i, logs.get(i));
        }

        RecyclerView mLogs = findViewById(R.id.mLogs);
        mLogs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Fixed size holds because item changes never resize the RecyclerView itself; a new
        // adapter replaces the whole list.
        mLogs.setHasFixedSize(true);

        ArrayList<LogAdapter.LogEntry> rawlogs = new ArrayList<>();

        for (ScanReport day : list) {
            // A day with no logs adds no header, so no date row appears without events under it.
            if (!day.logs.isEmpty()) {
                LogAdapter.LogEntry logdate = new LogAdapter.LogEntry(day.date);
                logdate.type = LogAdapter.LogEntry.EntryType.Date;
                rawlogs.add(logdate);
                for (LogEntry scan : day.logs) {
                    LogAdapter.LogEntry logScan = new LogAdapter.LogEntry(scan);
                    logScan.type = LogAdapter.LogEntry.EntryType.Event;
                    rawlogs.add(logScan);
                }
            }
        }
        mLogs.setAdapter(new LogAdapter(this, rawlogs));

        // The empty view depends on the rows built, so it also shows when days exist but all are
        // empty.
        findViewById(R.id.mEmpty).setVisibility(rawlogs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        CommonUtils.setupToolbar(this, getString(R.string.logs));

        populateLogs(CommonUtils.loadStatistics(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_logs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.delete) {
            // The number on each item is a day count for the cutoff, and -1 selects deleting
            // everything.
            LogFileAdapter durationAdapter = new LogFileAdapter(this, new LogFileAdapter.LogFileItem[]{new LogFileAdapter.LogFileItem(getString(R.string.today), 0), new LogFileAdapter.LogFileItem(getString(R.string.last_seven_days), 7), new LogFileAdapter.LogFileItem(getString(R.string.last_thirty_days), 30), new LogFileAdapter.LogFileItem(getString(R.string.all), -1)});

            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitleRes(R.string.delete_logs);
            final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                    int days = durationAdapter.items[position].number;
                    if (days != -1) {
                        // With 0 the cutoff is now; with 7 it is this time seven days ago.
                        Date sinceDate = DateHelper.addDays(new Date(), -days);
                        List<ScanReport> scanHistory = CommonUtils.loadStatistics(Logs.this);

                        // Remove days from the selected period; stop at the first older day
                        for (Iterator<ScanReport> iterator = scanHistory.iterator(); iterator.hasNext(); ) {
                            try {
                                ScanReport day = iterator.next();
                                // A "yyyyMMdd" string parses to local midnight, so today's entry
                                // is never after the current time.
                                Date dayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(day.date);
                                // Days strictly after the cutoff are removed at once; a day at or
                                // before it is removed only if it falls on the cutoff's calendar
                                // day.
                                if (!dayDate.after(sinceDate)) {
                                    Time sinceTime = new Time();
                                    Time dayTime = new Time();
                                    sinceTime.set(sinceDate.getTime());
                                    dayTime.set(dayDate.getTime());

                                    // Example with 0: today's midnight is not after now but shares
                                    // its date, so it is removed; yesterday differs and ends the
                                    // loop.
                                    if (!(sinceTime.year == dayTime.year && sinceTime.month == dayTime.month && sinceTime.monthDay == dayTime.monthDay))
                                        break;
                                }
                                // A date that fails to parse skips this line and jumps to the
                                // catch, so that day is kept and the loop goes on.
                                iterator.remove();
                            } catch (ParseException ignored) {
                            }
                        }

                        // The trimmed list is saved before the view is rebuilt, so the screen and
                        // stored history agree.
                        prefs.putObjectList("statistics", new ArrayList<Object>(scanHistory));
                        populateLogs(scanHistory);
                    } else {
                        // Storing an empty list removes every day, with no dates parsed.
                        new Prefs(Logs.this).putObjectList("statistics", new ArrayList<Object>());
                        populateLogs(new ArrayList<>());
                    }
                }
            };
            builder.setItemAdapter(durationAdapter, onItemClickListener);
            builder.setNegativeButtonRes(android.R.string.cancel, null);
            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }
}
