/*
 * Exercises the scan-log screen under Robolectric. Each test first writes scan reports into the
 * "statistics" preference, dated a number of days before now, and only then starts ActivityLogs,
 * so the screen reads the seeded data. It then drives the screen's menu dialogs and reads the
 * result back through CommonUtils.loadStatistics. storeReports, date and storedDates all build
 * their date strings through ScanReport, so expected and stored lists compare as plain strings.
 */
package com.renneza.antispy.activity;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import app.breach.LogEntry;
import app.breach.ScanReport;
import app.details.adapter.LogAdapter;
import app.util.CommonUtils;

import com.google.gson.Gson;
import com.renneza.antispy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.renneza.antispy.testutil.SettingsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    /**
     * One day in milliseconds. In age * DAY the int age is widened to long, so even 100 days
     * (8,640,000,000 ms) does not overflow.
     */
    static final long DAY = 86400000L;

    /** Stores one report per age (in days), newest first, each with one line. */
    static void storeReports(int... ages) {
        ArrayList<ScanReport> reports = new ArrayList<>();
        for (int age : ages) {
            ScanReport report = new ScanReport(new Date(System.currentTimeMillis() - age * DAY));
            report.logs.add(new LogEntry("scan " + age));
            reports.add(report);
        }
        // Replaces the whole stored list, keeping the order of the arguments, which is why callers
        // pass the newest age first.
        prefs().putObjectList("statistics", reports);
    }

    static List<String> storedDates() {
        List<String> dates = new ArrayList<>();
        for (ScanReport report : CommonUtils.loadStatistics(app())) dates.add(report.date);
        return dates;
    }

    static String date(int age) {
        // Builds a report only to borrow its date formatting, so expected strings match the stored
        // ones.
        return new ScanReport(new Date(System.currentTimeMillis() - age * DAY)).date;
    }

    /** Opens a menu entry of the screen and picks one of its choices. */
    static void choose(ActivityLogs logs, int menu, int choice) {
        // The idle after the menu click lets the dialog appear before its list is looked up. The
        // idle after the item click lets the chosen action finish before the caller asserts. The
        // choice is a position in the dialog's list.
        shadowOf(logs).clickMenuItem(menu);
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.mListView);
        shadowOf(list).performItemClick(choice);
        idle();
    }

    @Test
    public void reportsOfTwoScansAreListedWithTheirLines() {
        storeReports(1);
        // This adds today's report on top of yesterday's. Each report has one line, so the list
        // holds two date rows and two line rows.
        CommonUtils.recordStatistic(app(), "second scan");
        ActivityLogs logs = start(ActivityLogs.class);
        RecyclerView list = logs.findViewById(R.id.mLogs);
        // a date row and a line row per report
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, logs.findViewById(R.id.mEmpty).getVisibility());
    }

    @Test
    public void twelveHourClockTellsMorningFromEveningEvents() {
        ShadowSettings.set24HourTimeFormat(false);
        ScanReport report = new ScanReport(new Date());
        for (String time : new String[]{"091500", "211500"})
            report.logs.add(new Gson().fromJson("{\"mTime\":\"" + report.date + time + "\",\"mEvent\":\"scan\"}", LogEntry.class));
        prefs().putObjectList("statistics", new ArrayList<>(List.of(report)));
        RecyclerView list = start(ActivityLogs.class).findViewById(R.id.mLogs);
        // Position 0 is the date row; positions 1 and 2 are the two event rows.
        String morning = ((LogAdapter.EventHolder) list.findViewHolderForAdapterPosition(1)).timeText.getText().toString();
        String evening = ((LogAdapter.EventHolder) list.findViewHolderForAdapterPosition(2)).timeText.getText().toString();
        assertNotEquals(morning, evening);
    }

    @Test
    public void deletingTheLastThirtyDaysKeepsOnlyOlderReports() {
        storeReports(0, 10, 40, 100);
        choose(start(ActivityLogs.class), R.id.delete, 0);
        // Delete choice 0 removes the reports aged 0 and 10 days and keeps those aged 40 and 100,
        // in their stored order.
        assertEquals(List.of(date(40), date(100)), storedDates());
    }

    @Test
    public void deleteAllEmptiesTheList() {
        storeReports(0, 10);
        ActivityLogs logs = start(ActivityLogs.class);
        choose(logs, R.id.delete, 3);
        assertTrue(storedDates().isEmpty());
        // Both the stored list and the on-screen adapter are emptied, and the empty view replaces
        // the list.
        assertEquals(0, ((RecyclerView) logs.findViewById(R.id.mLogs)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, logs.findViewById(R.id.mEmpty).getVisibility());
    }

    @Test
    public void keepLimitTrimsAtTheNextScan() {
        storeReports(10, 40);
        choose(start(ActivityLogs.class), R.id.limit, 0);
        // Picking limit choice 0 does not trim at once: both reports survive.
        assertEquals(2, storedDates().size());
        CommonUtils.recordStatistic(app(), "next scan");
        // The next recorded scan puts today's report first and drops the 40-day report, leaving
        // the ages [0, 10].
        assertEquals(List.of(date(0), date(10)), storedDates());
    }
}
