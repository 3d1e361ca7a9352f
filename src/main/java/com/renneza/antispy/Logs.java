package com.renneza.antispy;

import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.support.ui.view.helpers.AppHelper;
import lib.app.common.BaseActivity;
import lib.app.common.LogStore;
import lib.app.common.utility.AlertDialogBuilder;
import lib.app.common.utility.DateUtils;
import lib.app.common.utility.DialogItemClickListener;
import lib.app.common.utility.LogDay;
import lib.app.common.utility.LogEvent;
import lib.app.common.utility.adapters.DurationAdapter;
import lib.app.common.utility.adapters.LogAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Logs extends BaseActivity {

    public static void displayLogs(Logs logs, List<LogDay> logs1) {
        logs.populateLogs(logs1);
    }

    public final void populateLogs(List<LogDay> logs) {
        List<LogDay> list = new ArrayList<>();
        // Only the first 15 days are shown; the full list is left untouched.
        for (int i = 0; i < Math.min(logs.size(), 15); i++) {
            list.add(i, logs.get(i));
        }

        RecyclerView mLogs = findViewById(R.id.mLogs);
        mLogs.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The list is rebuilt with a new adapter on each call, so a fixed size is safe to declare.
        mLogs.setHasFixedSize(true);

        List<LogAdapter.LogItem> rawlogs = new ArrayList<>();

        for (LogDay day : list) {
            // Days with no events get no date header, so a header is never followed by nothing.
            if (!day.events.isEmpty()) {
                LogAdapter.LogItem logdate = new LogAdapter.LogItem(day.date);
                logdate.type = LogAdapter.LogItem.LogItemType.Date;
                rawlogs.add(logdate);
                for (LogEvent scan : day.events) {
                    LogAdapter.LogItem logScan = new LogAdapter.LogItem(scan);
                    logScan.type = LogAdapter.LogItem.LogItemType.Event;
                    rawlogs.add(logScan);
                }
            }
        }
        LogAdapter logAdapter = new LogAdapter(this, rawlogs);
        mLogs.setAdapter(logAdapter);

        // The empty view depends on the unfiltered input, so it stays hidden when days exist but
        // all are empty.
        findViewById(R.id.mEmpty).setVisibility(logs.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        AppHelper.setupToolbar(this, getString(R.string.logs));

        List<LogDay> logs = AppHelper.loadLogs(this);
        populateLogs(logs);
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
            // A day count of 0 means today only and -1 means all logs; the click handler treats -1
            // as clear everything.
            DurationAdapter durationAdapter = new DurationAdapter(this, new DurationAdapter.DurationOption[]{new DurationAdapter.DurationOption(getString(R.string.today), 0), new DurationAdapter.DurationOption(getString(R.string.last_seven_days), 7), new DurationAdapter.DurationOption(getString(R.string.last_thirty_days), 30), new DurationAdapter.DurationOption(getString(R.string.all), -1)});

            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.delete_logs);
            final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                    int days = durationAdapter.options[position].days;
                    // For 7, daysAgo(7) gives the cutoff; days newer than it, plus the cutoff's
                    // own calendar day, are deleted.
                    if (days != -1) {
                        Date sinceDate = DateUtils.daysAgo(days);
                        List<LogDay> scanHistory = AppHelper.loadLogs(Logs.this);

                        // Remove days from the selected period; stop at the first older day
                        for (Iterator<LogDay> iterator = scanHistory.iterator(); iterator.hasNext(); ) {
                            try {
                                LogDay day = iterator.next();
                                Date dayDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(day.date);
                                // A day is removed while its date is after sinceDate; the first
                                // day on or before it ends the loop unless it falls on the same
                                // calendar day. This assumes the list is ordered newest first, so
                                // every later entry is older and kept.
                                if (!dayDate.after(sinceDate)) {
                                    Time time1 = new Time();
                                    Time time2 = new Time();
                                    time1.set(sinceDate.getTime());
                                    time2.set(dayDate.getTime());

                                    // Compares calendar fields rather than instants, so a day
                                    // parsed at midnight still counts as the boundary day even
                                    // though sinceDate carries a time of day.
                                    if (!(time1.year == time2.year && time1.month == time2.month && time1.monthDay == time2.monthDay))
                                        break;
                                }
                                // A day is removed before its date parse can fail only if parsing
                                // succeeds; entries with an unparsable date hit the catch and stay
                                // in the list.
                                iterator.remove();
                            } catch (ParseException ignored) {
                            }
                        }

                        // The trimmed history replaces the stored list under the same key that the
                        // full clear writes.
                        logStore.save("statistics", new ArrayList<Object>(scanHistory));
                        Logs.displayLogs(Logs.this, scanHistory);
                    } else {
                        new LogStore(Logs.this).save("statistics", new ArrayList<Object>());
                        Logs.displayLogs(Logs.this, new ArrayList<>());
                    }
                }
            };
            builder.listView.setAdapter(durationAdapter);
            builder.listView.setOnItemClickListener(new DialogItemClickListener(builder, onItemClickListener));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }

        // The delete branch falls through here instead of returning true after showing the dialog.
        return super.onOptionsItemSelected(item);
    }
}
