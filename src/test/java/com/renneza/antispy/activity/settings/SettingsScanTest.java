/*
 * Robolectric tests of the scan settings screen and the whitelist screen, driven through view
 * clicks and the shared SettingsFixture helpers (start, click, idle, prefs, storePurchase,
 * targetOf, restartDeviceStatus). The schedule test picks a weekday and a time, then checks the
 * result in two places: the alarm manager must hold a live_time alarm at that moment, and the
 * preferences must hold the AlarmSchedule. Other tests check the 12-hour time label, the
 * untrusted-installer switch, and the rows that open other screens. The last test runs a finding
 * through DeviceStatus, the whitelist list and back, so it restarts DeviceStatus first.
 */
package com.renneza.antispy.activity.settings;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.breach.LicenceItem;
import app.threat.RiskLevel;
import app.threat.match.ThreatMatch;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.WhitelistedApps;
import com.renneza.antispy.activity.ActivityTrustedInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.renneza.antispy.testutil.SettingsFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScanTest {
    /**
     * Sunday comes first, so index day equals Calendar.DAY_OF_WEEK minus one (SUNDAY is 1);
     * Wednesday, for example, is 4, which gives index 3 and R.id.wednesday.
     */
    static final int[] DAY_BUTTONS = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday};

    @Test
    public void scheduleForTodaySetsTheAlarmForThen() {
        // Records a purchase before the screen is created, so the screen starts in its purchased
        // state.
        storePurchase();
        SettingsScan scan = start(SettingsScan.class);
        click(scan, R.id.mAutomaticScan);
        assertTrue(Settings.isAutomaticScanEnabled(scan));

        // The target is two minutes ahead with seconds and milliseconds cleared, because the
        // picker only sets hour and minute; from 10:58:40 this gives 11:00:00, still in the
        // future. The weekday is read after the add, so a target past midnight selects the next
        // day.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 2);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Builds a fresh array of the schedule flags on each pass because every click changes
        // them. A button is clicked only when its state differs from the wanted one, so exactly
        // one day ends up selected whatever the defaults were.
        for (int day = 0; day < 7; day++) {
            boolean wanted = day == at.get(Calendar.DAY_OF_WEEK) - 1;
            if (wanted != new boolean[]{scan.schedule.sunday, scan.schedule.monday, scan.schedule.tuesday, scan.schedule.wednesday, scan.schedule.thursday, scan.schedule.friday, scan.schedule.saturday}[day])
                click(scan, DAY_BUTTONS[day]);
        }
        click(scan, R.id.mTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // The positive button commits the picked time; idle then runs the main-looper work it
        // posted.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) scan.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm liveTime = null;
        // Keeps the last alarm whose PendingIntent carries the live_time action; if there is none,
        // liveTime stays null and the next assertion throws.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if ("com.renneza.antispy.live_time".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) liveTime = alarm;
        // The tolerance stays under one second around the whole-minute target.
        assertEquals(at.getTimeInMillis(), liveTime.getTriggerAtMs(), 999);
        Settings.AlarmSchedule stored = (Settings.AlarmSchedule) prefs().getObject("live_time", Settings.AlarmSchedule.class);
        assertEquals(at.get(Calendar.HOUR_OF_DAY), stored.hour);

        // A second click on the same switch must turn automatic scanning off again.
        click(scan, R.id.mAutomaticScan);
        assertFalse(Settings.isAutomaticScanEnabled(scan));
    }

    @Test
    public void twelveHourClockShowsNoonAndMidnightAsTwelve() {
        // The system 12/24 setting is written before the screen starts, so its time label is
        // formatted for a 12-hour clock.
        android.provider.Settings.System.putString(app().getContentResolver(), android.provider.Settings.System.TIME_12_24, "12");
        storePurchase();
        SettingsScan scan = start(SettingsScan.class);
        for (int hour : new int[]{12, 0}) {
            click(scan, R.id.mTime);
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(hour, 30);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Noon (hour 12) and midnight (hour 0) both show 12, told apart only by PM and AM,
            // never as 0:30.
            assertEquals(hour == 12 ? "12:30 PM" : "12:30 AM", scan.timeView.getText().toString());
        }
    }

    @Test
    public void untrustedInstallerSwitchIsStored() {
        SettingsScan scan = start(SettingsScan.class);
        // A fresh test starts with the switch off, so one click must store it as on.
        assertFalse(Settings.isUntrustedInstallerEnabled(scan));
        click(scan, R.id.mUntrustedInstaller);
        assertTrue(Settings.isUntrustedInstallerEnabled(scan));
    }

    @Test
    public void installerAndWhitelistRowsOpenTheirScreens() {
        SettingsScan scan = start(SettingsScan.class);
        // click returns the Intent the row started, and targetOf gives the class name of the
        // screen it opens.
        assertEquals(ActivityTrustedInstaller.class.getName(), targetOf(click(scan, R.id.mTrustedInstaller)));
        assertEquals(WhitelistedApps.class.getName(), targetOf(click(scan, R.id.mWhitelist)));
    }

    @Test
    public void ignoredFindingIsListedInTheWhitelistAndRemovingItBringsItBack() throws Exception {
        // DeviceStatus is process-wide, so it is restarted to drop detections left by earlier
        // tests.
        restartDeviceStatus();
        DeviceStatus status = DeviceStatus.instance;
        ThreatMatch spy = new ThreatMatch("com.example.spy");
        spy.raiseType(RiskLevel.MALWARE);
        // addDetection returns true here because the package is not yet known.
        assertTrue(status.addDetection(spy));
        // Home's "ignore" (DetailsAdapter.whitelistApp)
        LicenceItem ignored = new LicenceItem(spy);
        // The finding is wrapped as an active LicenceItem, added to the filtered apps and taken
        // out of the results. A second addDetection must then be refused.
        ignored.active = true;
        status.addFilteredApp(ignored);
        status.removeResult(spy.getPackageName());
        assertFalse(status.addDetection(spy));

        WhitelistedApps whitelist = start(WhitelistedApps.class);
        RecyclerView apps = whitelist.findViewById(R.id.mApps);
        // Measure and layout make the RecyclerView create its child rows; without them
        // getChildAt(0) would be null.
        apps.measure(0, 0);
        apps.layout(0, 0, 480, 800);
        assertEquals(1, apps.getAdapter().getItemCount());
        apps.getChildAt(0).findViewById(R.id.cross).performClick();
        idle();

        // Removing the only entry leaves the list empty, which shows the empty view, and
        // DeviceStatus accepts the detection and lists the result again.
        assertEquals(View.VISIBLE, whitelist.findViewById(R.id.mEmpty).getVisibility());
        assertTrue(status.addDetection(spy));
        assertTrue(status.threatResults.containsKey(spy.getPackageName()));
    }
}
