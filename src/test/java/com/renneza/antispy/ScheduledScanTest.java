/*
 * Exercises the weekly scheduled scan and the untrusted-installer check through a
 * BackgroundService started by Robolectric. The first test stores a live_time schedule two minutes
 * ahead, on the weekday that time falls on, and checks that starting the service arms the alarm.
 * It then fires the alarm, waits for the finished log line and checks that the alarm is armed
 * again. After automatic scanning is switched off, a second firing must neither scan nor re-arm.
 * The second test runs scans by broadcasting the live_time action with a manual-scan extra, and
 * marks the sideloading installer as trusted in its own screen between two scans.
 */
package com.renneza.antispy;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.breach.LogEntry;
import app.breach.ScanReport;
import app.util.CommonUtils;

import com.renneza.antispy.activity.ActivityTrustedInstaller;
import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.activity.settings.SettingsScan;
import com.renneza.antispy.service.BackgroundService;
import com.renneza.antispy.testutil.SettingsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static com.renneza.antispy.testutil.EngineFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The scheduled live_time alarm and the installer check of Settings > Scan, through the running service. */
@RunWith(RobolectricTestRunner.class)
public class ScheduledScanTest {
    static final String FLAGGED = "com.example.flagged";

    /** How often today's scan log holds the line. */
    static int logged(int line) {
        // Compares every entry of every stored report with the resource string, so repeats across
        // reports add up.
        int count = 0;
        for (ScanReport report : CommonUtils.loadStatistics(app()))
            for (LogEntry entry : report.logs) if (app().getString(line).equals(entry.getEvent())) count++;
        return count;
    }

    /**
     * Finds the alarm whose PendingIntent carries the live_time action, or returns null when none
     * is set; the app's other alarms are ignored.
     */
    static ShadowAlarmManager.ScheduledAlarm liveTimeAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if ("com.renneza.antispy.live_time".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        return null;
    }

    @Test
    public void alarmRunsAScanAndSetsTheNextOneOnlyWhileAutomaticScanIsOn() throws Exception {
        SettingsFixture.storePurchase();
        installApp(FLAGGED, "apk a rule flags");
        storeRule("Test.Rule", packageRule("Test.Rule", FLAGGED));
        freshEngine();
        Calendar at = Calendar.getInstance();
        // Two minutes ahead, with seconds and milliseconds zeroed because the schedule holds only
        // hour and minute; for example, 10:41:37 plus 120 seconds becomes 10:43:00.
        at.setTimeInMillis(System.currentTimeMillis() + 120_000);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // The weekday is taken from the target time, not from now, so a run just before midnight
        // enables the day the alarm actually falls on.
        int day = at.get(Calendar.DAY_OF_WEEK);
        // Only the target's weekday is enabled, with the flags passed in Monday-to-Sunday order.
        SettingsFixture.prefs().putObject("live_time", new Settings.AlarmSchedule(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE),
                day == Calendar.MONDAY, day == Calendar.TUESDAY, day == Calendar.WEDNESDAY, day == Calendar.THURSDAY,
                day == Calendar.FRIDAY, day == Calendar.SATURDAY, day == Calendar.SUNDAY));
        SettingsFixture.prefs().putBoolean("automatic_scan", true);
        // Starting the service is what arms the alarm from the stored schedule and automatic_scan
        // flag.
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        ShadowAlarmManager.ScheduledAlarm alarm = liveTimeAlarm();
        // Allows up to 999 ms of difference between the stored time and the trigger time.
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs(), 999);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarm);
        // The shadow removes a fired alarm, so it stays absent until the scan path sets the next
        // one.
        assertNull(liveTimeAlarm());
        assertTrue(waitFor(() -> logged(R.string.scheduled_finished) == 1));
        // The rule-flagged package landing in warnings shows that the fired alarm ran a real scan.
        assertTrue(DeviceStatus.instance.warnings.containsKey(FLAGGED));
        // set again; the run's clock has not passed the alarm time, so it is today's time again
        assertEquals(at.getTimeInMillis(), liveTimeAlarm().getTriggerAtMs(), 999);

        // Tapping the automatic-scan row in Settings > Scan turns it off, which the next line
        // confirms.
        SettingsFixture.click(SettingsFixture.start(SettingsScan.class), R.id.mAutomaticScan);
        assertFalse(Settings.isAutomaticScanEnabled(app()));
        alarms.fireAlarm(liveTimeAlarm());
        // With scanning off there is no log line to wait for, so a fixed sleep gives background
        // work time to start before the main looper is idled.
        Thread.sleep(300);
        SettingsFixture.idle();
        assertNull(liveTimeAlarm());
        // Still exactly one start line, so the second firing did not begin a scan.
        assertEquals(1, logged(R.string.logfile_scheduledScan_started));
        assertFalse(service.scanning);
    }

    static void scan(BackgroundService service) throws Exception {
        // Counts the finished lines before sending, so the wait passes only when a new line
        // appears, not on an earlier scan's line.
        int done = logged(R.string.manual_finished);
        // The live_time broadcast with manual-scan set to true is used here to run a scan that
        // logs as a manual one.
        service.sendBroadcast(new Intent("com.renneza.antispy.live_time").putExtra("manual-scan", true));
        assertTrue(waitFor(() -> logged(R.string.manual_finished) > done));
    }

    /** Installed today (older installs count as system apps) by the installer named. */
    static void installedNow(String pkg, String installer) {
        // The install time is edited in place on the shadow package manager's stored record.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(pkg).firstInstallTime = System.currentTimeMillis();
        app().getPackageManager().setInstallerPackageName(pkg, installer);
    }

    @Test
    public void untrustedInstallerIsFlaggedUntilTrustedInItsScreen() throws Exception {
        String installer = "com.example.sideloader", sideloaded = "com.example.sideloaded", fromStore = "com.example.fromstore";
        installApp(installer, "installer apk", "android.permission.REQUEST_INSTALL_PACKAGES");
        installApp(sideloaded, "sideloaded apk");
        installApp(fromStore, "store apk");
        installedNow(sideloaded, installer);
        // An app installed by the Play Store package is not expected to be flagged.
        installedNow(fromStore, "com.android.vending");
        freshEngine();
        // The untrusted-installer check is switched on before the service starts.
        SettingsFixture.click(SettingsFixture.start(SettingsScan.class), R.id.mUntrustedInstaller);
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        scan(service);
        assertTrue(DeviceStatus.instance.warnings.containsKey(sideloaded));
        assertFalse(DeviceStatus.instance.warnings.containsKey(fromStore));

        ActivityController<ActivityTrustedInstaller> controller = Robolectric.buildActivity(ActivityTrustedInstaller.class).setup();
        ActivityTrustedInstaller screen = controller.get();
        // The adapter is set only after the screen's list has loaded, so it is polled.
        assertTrue(waitFor(() -> screen.adapter != null));
        RecyclerView list = screen.recyclerView;
        // A 480x4000 layout makes the RecyclerView bind rows; without it getChildCount is zero and
        // no switch is found.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView subtitle = list.getChildAt(i).findViewById(R.id.subtitle);
            // A row is matched by its subtitle being the installer's package name, and that row's
            // switch is toggled.
            if (subtitle != null && installer.equals(subtitle.getText().toString()))
                list.getChildAt(i).findViewById(R.id.mSwitchInstaller).performClick();
        }
        // The trust choice is expected to be stored once the screen pauses, so the pause comes
        // before the second scan.
        controller.pause();
        scan(service);
        assertFalse(DeviceStatus.instance.warnings.containsKey(sideloaded));
    }
}
