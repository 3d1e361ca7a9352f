/*
 * Shows recent scan reports as a log list and lets the user delete entries or choose how many days
 * of reports to keep. onCreate loads the stored reports with CommonUtils.loadStatistics and passes
 * them to showLogs, which flattens up to 15 reports into date headers followed by their events for
 * LogAdapter. The delete menu offers fixed day ranges or all: a range prunes the loaded list and
 * saves it back through prefs.putObjectList under "statistics", while all writes the join of an
 * empty list straight into the default SharedPreferences under the same key. The limit menu only
 * stores the chosen day count under "statistics_limit".
 */
package com.renneza.antispy.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.BaseActivity;
import app.breach.DateHelper;
import app.breach.DialogBuilder;
import app.breach.LogEntry;
import app.breach.ScanReport;
import app.details.adapter.LogAdapter;
import app.details.adapter.LogFileAdapter;
import app.util.CommonUtils;

import com.google.gson.Gson;
import com.renneza.antispy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ActivityLogs extends BaseActivity {

    public static final int DEFAULT_ID = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs);
        CommonUtils.setupToolbar(this, getString(R.string.logs));
        // Authentication is requested before the stored logs are loaded and shown.
        startAuthentication(1);

        showLogs(CommonUtils.loadStatistics(this));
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
        } else if (item.getItemId() == R.id.delete) {
            // Each LogFileItem pairs a label with a day count; -1 marks the all option, which the
            // click handler treats as clearing every report.
            final LogFileAdapter adapter = new LogFileAdapter(this,
                    new LogFileAdapter.LogFileItem[]{
                            new LogFileAdapter.LogFileItem(getString(R.string.last_thirty_days), 30),
                            new LogFileAdapter.LogFileItem(getString(R.string.last_ninty_days), 90),
                            new LogFileAdapter.LogFileItem(getString(R.string.last_hundredeighty_days), 180),
                            new LogFileAdapter.LogFileItem(getString(R.string.all), -1)
                    });

            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitleRes(R.string.delete_logs);
            builder.setMessageRes(R.string.delete_logs_desc);
            builder.setItemAdapter(adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    // which is the tapped row's index into the same array, so it maps straight to
                    // 30, 90, 180 or -1.
                    int days = adapter.items[which].number;

                    if (days != -1) {
                        // The cut-off is the current instant moved back by the chosen days, so 30
                        // gives the same time of day 30 days ago.
                        Date newerThan = DateHelper.addDays(new Date(), days * -1);
                        List<ScanReport> items = CommonUtils.loadStatistics(ActivityLogs.this);

                        // Walks the reports in stored order, removing each one dated after the
                        // cut-off or on the cut-off day, and stops at the first report older than
                        // that day; every report after that point is kept whatever its date.
                        Iterator<ScanReport> iterator = items.iterator();
                        while (iterator.hasNext()) {
                            try {
                                // Report dates are stored as yyyyMMdd; a report whose date fails
                                // to parse is neither removed nor stops the walk.
                                Date curDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(iterator.next().date);
                                if (!curDate.after(newerThan)) {
                                    // Entries on the cut-off day itself are still removed
                                    Time time = new Time();
                                    // Calendar fields are compared because curDate, parsed from
                                    // yyyyMMdd, is midnight while newerThan carries the current
                                    // time, so a same-day report is never after the cut-off and
                                    // would otherwise end the walk.
                                    time.set(newerThan.getTime());
                                    int thenYear = time.year;
                                    int thenMonth = time.month;
                                    int thenMonthDay = time.monthDay;
                                    time.set(curDate.getTime());
                                    if (!(thenYear == time.year && thenMonth == time.month && thenMonthDay == time.monthDay)) {
                                        break;
                                    }
                                }
                                iterator.remove();
                            } catch (ParseException e) {
                                /* Ignored */
                            }
                        }

                        // The pruned list is saved under "statistics" and the screen is redrawn
                        // from that same list rather than reloaded.
                        prefs.putObjectList("statistics", new ArrayList<>(items));
                        showLogs(items);
                    } else {
                        // This branch writes the platform default SharedPreferences directly
                        // instead of going through prefs; the loop runs over a new empty list, so
                        // nothing is serialized and the screen shows the empty state.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityLogs.this);
                        ArrayList<ScanReport> items = new ArrayList<>();
                        Gson gson = new Gson();
                        ArrayList<String> itemStrings = new ArrayList<>();
                        for (ScanReport scanReport : items) {
                            itemStrings.add(gson.toJson(scanReport));
                        }
                        String[] itemStringsArray = itemStrings.toArray(new String[0]);
                        prefs.edit().putString("statistics", TextUtils.join("\u201a\u2017\u201a", itemStringsArray)).apply();

                        showLogs(items);
                    }
                }
            });
            builder.setNegativeButtonRes(android.R.string.cancel, null);
            builder.show();
        } else if (item.getItemId() == R.id.limit) {
            // The limit defaults to 180 days when unset; the third LogFileItem argument marks the
            // option equal to the saved value.
            int saved = prefs.preferences.getInt("statistics_limit", 180);
            final LogFileAdapter adapter = new LogFileAdapter(this,
                    new LogFileAdapter.LogFileItem[]{
                            new LogFileAdapter.LogFileItem(getString(R.string.last_thirty_days), 30, saved == 30),
                            new LogFileAdapter.LogFileItem(getString(R.string.last_ninty_days), 90, saved == 90),
                            new LogFileAdapter.LogFileItem(getString(R.string.last_hundredeighty_days), 180, saved == 180)
                    });

            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitleRes(R.string.amount_logs);
            builder.setMessageRes(R.string.amount_logs_desc);
            builder.setItemAdapter(adapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    int days = adapter.items[which].number;

                    // Only the preference changes here; existing reports are not pruned to the new
                    // limit.
                    prefs.putInt("statistics_limit", days);
                }
            });
            builder.setNegativeButtonRes(android.R.string.cancel, null);
            builder.show();
        }

        // The delete and limit branches also reach this call after showing their dialogs, so their
        // result comes from the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from scratch on every call, setting a new layout manager and adapter each
     * time.
     */
    public final void showLogs(List<ScanReport> items) {
        ArrayList<ScanReport> logs = new ArrayList<>();
        // Only the first 15 reports are used: 40 stored reports show the first 15, while 3 show
        // all 3.
        for (int i = 0, shown = Math.min(items.size(), 15); i < shown; i++) {
            logs.add(items.get(i));
        }

        RecyclerView logsView = findViewById(R.id.mLogs);
        logsView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        logsView.setHasFixedSize(true);

        ArrayList<LogAdapter.LogEntry> logsList = new ArrayList<>();
        for (int i = 0; i < logs.size(); i++) {
            ScanReport report = logs.get(i);
            // A report without events adds nothing, not even a date header; any other report adds
            // one Date row and then one Event row per log, so 4 events give 5 rows.
            if (!report.logs.isEmpty()) {
                LogAdapter.LogEntry dateEntry = new LogAdapter.LogEntry(report.date);
                dateEntry.type = LogAdapter.LogEntry.EntryType.Date;
                logsList.add(dateEntry);

                for (LogEntry sub : report.logs) {
                    LogAdapter.LogEntry eventEntry = new LogAdapter.LogEntry(sub);
                    eventEntry.type = LogAdapter.LogEntry.EntryType.Event;
                    logsList.add(eventEntry);
                }
            }
        }

        logsView.setAdapter(new LogAdapter(this, logsList));
        // The empty view follows the full input list, not the rows built, so reports that all lack
        // events show neither rows nor the empty view.
        findViewById(R.id.mEmpty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
