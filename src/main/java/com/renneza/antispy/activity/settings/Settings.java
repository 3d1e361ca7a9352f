/*
 * Central settings screen that also holds static accessors for preferences other screens read.
 * Every accessor reads the default SharedPreferences, and the paid features also require
 * isLicensed, so a stored true still yields false without a licence. AlarmSchedule and
 * scheduleLiveTime turn a JSON weekly schedule stored under live_time into one RTC_WAKEUP alarm
 * that broadcasts the live_time action. onCreate wires each row to its sub-screen. onResume
 * switches between the paid and free layouts on each return, so the tier shown follows proEnabled
 * after a purchase screen closes.
 */
package com.renneza.antispy.activity.settings;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.activity.Billing;
import app.util.CommonUtils;

import com.google.gson.Gson;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityLogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;

public class Settings extends Billing {
    public static final int defaultValue = 0;

    /**
     * Time of day plus one flag per weekday. Gson fills it by field name from the live_time JSON,
     * so renaming a field stops the stored value from loading into it.
     */
    public static class AlarmSchedule {
        public int hour;
        public int minute;
        public boolean monday;
        public boolean tuesday ;
        public boolean wednesday;
        public boolean thursday;
        public boolean friday;
        public boolean saturday;
        public boolean sunday;

        public AlarmSchedule(int hour, int minute, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
            this.hour = hour;
            this.minute = minute;
            this.monday = monday;
            this.tuesday = tuesday;
            this.wednesday = wednesday;
            this.thursday = thursday;
            this.friday = friday;
            this.saturday = saturday;
            this.sunday = sunday;
        }

        /**
         * Counts the days from today until the next selected weekday whose alarm time is still ahead.
         *
         * @return the number of days, 7 if only today is selected and its time has passed, or -1 if no day is selected
         */
        public static int daysUntilNextAlarm(AlarmSchedule schedule) {
            // Sunday comes first so that index i matches Calendar.DAY_OF_WEEK minus 1, where
            // SUNDAY is 1 and SATURDAY is 7.
            ArrayList<Boolean> selectedDays = new ArrayList<Boolean>(Arrays.asList(new Boolean[]{schedule.sunday, schedule.monday, schedule.tuesday, schedule.wednesday, schedule.thursday, schedule.friday, schedule.saturday}));
            if (selectedDays.contains(true)) {
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                boolean stillAheadToday;
                // A time equal to the current hour and minute counts as already passed, so an
                // alarm due this very minute moves to the next selected day.
                if (schedule.hour > now.get(Calendar.HOUR_OF_DAY) || (schedule.hour == now.get(Calendar.HOUR_OF_DAY) && schedule.minute > now.get(Calendar.MINUTE))) {
                    stillAheadToday = true;
                } else {
                    stillAheadToday = false;
                }
                // Gives 0 for Sunday through 6 for Saturday, the index of today in selectedDays.
                int day = now.get(Calendar.DAY_OF_WEEK) - 1;

                ArrayList<Boolean> daysFromToday = new ArrayList<>();

                // The two loops rotate the week so that today is index 0. For example, on
                // Wednesday (day 3) the order becomes wed, thu, fri, sat, sun, mon, tue, and a
                // Tuesday-only schedule is found at index 6.
                for (int i = day; i < selectedDays.size(); i++) {
                    daysFromToday.add(selectedDays.get(i));
                }
                for (int i = 0; i < day; i++) {
                    daysFromToday.add(selectedDays.get(i));
                }

                // Starting at 1 skips today when its time has passed. Today can then only match
                // again as a week later, through the fallback below.
                for (int i = stillAheadToday ? 0 : 1; i < daysFromToday.size(); i++) {
                    if (daysFromToday.get(i)) {
                        return (i);
                    }
                }
                // Reached only when today is the sole selected day and its time has passed, so the
                // alarm lands on the same weekday next week.
                return (7);
            } else {
                return -1;
            }
        }
    }

    public static void scheduleLiveTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        AlarmSchedule schedule;
        try {
            // A missing key yields "", and Gson returns null for empty input. requireNonNull turns
            // that into the NullPointerException that selects the default schedule.
            schedule = Objects.requireNonNull(new Gson().fromJson(preferences.getString("live_time", ""), AlarmSchedule.class));
        } catch (NullPointerException e) {
            // Default is 03:00 on Tuesdays only.
            schedule = new AlarmSchedule(3, 0, false, true, false, false, false, false, false);
        }
        // Any NullPointerException inside this block skips scheduling silently and leaves any
        // earlier alarm in place.
        try {
            int nextAlarm = AlarmSchedule.daysUntilNextAlarm(schedule);

            // -1 means no weekday is selected, so no alarm is registered.
            if (nextAlarm >= 0) {
                Calendar nextAlarmCal = Calendar.getInstance();
                nextAlarmCal.setTimeInMillis(System.currentTimeMillis());
                // Adding to DAY_OF_WEEK advances whole days and rolls across month and year ends.
                // Hour and minute are then set on that day, and 0 keeps today.
                nextAlarmCal.add(Calendar.DAY_OF_WEEK, nextAlarm);
                nextAlarmCal.set(Calendar.HOUR_OF_DAY, schedule.hour);
                nextAlarmCal.set(Calendar.MINUTE, schedule.minute);
                nextAlarmCal.set(Calendar.SECOND, 0);

                // The PendingIntent always uses request code 0 with this same action, so each call
                // matches the previous one and AlarmManager replaces the earlier alarm instead of
                // adding another.
                Intent intent = new Intent("com.renneza.antispy.live_time");
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        // setAndAllowWhileIdle can fire during Doze. If it throws
                        // SecurityException, the plain set call below still registers the alarm.
                        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmCal.getTimeInMillis(), PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    } catch (SecurityException e) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmCal.getTimeInMillis(), PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmCal.getTimeInMillis(), PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Returns a constant, so callers such as SettingsGeneral's update row never see a block.
     */
    public static boolean isUpdateBlocked(Context context) {
        return false;
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    public static boolean isAutomaticSignaturesEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("automatic_signatures", true);
    }

    public static boolean isRealTimeEnabled(Context context) {
        // && short-circuits, so without a licence the stored real_time value is not read. When it
        // is read, a missing key counts as enabled.
        return isLicensed(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("real_time", true);
    }

    public static boolean isAutomaticScanEnabled(Context context) {
        return isLicensed(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("automatic_scan", false);
    }

    public static ArrayList<String> getWhitelistedInstallers(Context context) {
        ArrayList<String> whitelistedInstallers;
        // The list is stored as one string joined with this separator. An empty stored string
        // splits into an empty list rather than the defaults.
        String whitelist = PreferenceManager.getDefaultSharedPreferences(context).getString("deepdetective_whitelist_installer_packages2", null);
        if (whitelist != null) {
            whitelistedInstallers = new ArrayList<>(Arrays.asList(TextUtils.split(whitelist, "‚‗‚")));
        } else {
            whitelistedInstallers = null;
        }
        // Reached only when nothing was stored. It falls back to the app-store installer package
        // names listed here.
        if (whitelistedInstallers == null) {
            whitelistedInstallers = new ArrayList<>(Arrays.asList("com.sec.android.app.samsungapps", "com.sec.android.easyMover.agent", "com.android.vending", "com.amazon.venezia", "org.fdroid.fdroid"));
        }
        return whitelistedInstallers;
    }

    public static boolean isUntrustedInstallerEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("untrusted_installer", false);
    }

    public static boolean hasCustomBuild(Context context) {
        // True when any string at all is stored under Build. SettingsProtection uses this for the
        // passcode switch.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("Build", null) != null;
    }

    public static boolean isScreenProtectorEnabled(Context context) {
        // Needs three conditions: a licence, overlay permission from CommonUtils.canDrawOverlays,
        // and the stored flag, which defaults to off.
        return isLicensed(context) && CommonUtils.canDrawOverlays(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("screen_protector", false);
    }

    public static boolean isCameraUsageEnabled(Context context) {
        return isLicensed(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("camera_usage", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        CommonUtils.setupToolbar(this, getString(R.string.settings));

        findViewById(R.id.inApp).setOnClickListener(v -> startWithTransition(true, new Intent(this, SettingsInApp.class)));

        // Extends the General row's description with the update hint only when CommonUtils reports
        // the app was not installed from a store, matching where SettingsGeneral shows its update
        // area.
        if (!CommonUtils.isInstalledFromStore(Settings.this)) {
            TextView generalDesc = findViewById(R.id.general_desc);
            generalDesc.setText(generalDesc.getText().toString() + ", " + getString(R.string.update_app));
        }
        findViewById(R.id.general).setOnClickListener(v -> startWithTransition(true, new Intent(this, SettingsGeneral.class)));
        findViewById(R.id.protection).setOnClickListener(v -> startWithTransition(true, new Intent(this, SettingsProtection.class)));
        findViewById(R.id.scan).setOnClickListener(v -> startWithTransition(true, new Intent(this, SettingsScan.class)));
        findViewById(R.id.mLogs).setOnClickListener(v -> startWithTransition(true, new Intent(this, ActivityLogs.class)));

        // Opens the same in-app screen as the inApp row, but the manageMode extra lets it tell the
        // two uses apart.
        findViewById(R.id.manageSub).setOnClickListener(v -> startWithTransition(true, new Intent(this, SettingsInApp.class).putExtra("manageMode", true)));
        findViewById(R.id.support).setOnClickListener(v -> startWithTransition(true, new Intent(this, SettingsSupport.class)));

        ((TextView) findViewById(R.id.version)).setText(String.format("v%s (%s)", "4.0.1", 4003));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();

        // Paid users see manageSubArea and free users see inAppArea, and the two are never visible
        // together.
        if (proEnabled) {
            boolean sub = isLifetimeSubscriber(Settings.this);
            // LIFETIME takes priority over GOV for the text, but the colour depends only on gov. A
            // user with both flags therefore sees LIFETIME in accentYellow.
            boolean gov = isGovUpgrade(Settings.this);
            ((TextView) findViewById(R.id.current_version)).setText(sub ? "LIFETIME" : gov ? "GOV" : "PRO");
            ((TextView) findViewById(R.id.current_version)).setTextColor(ContextCompat.getColor(this, gov ? R.color.accentYellow : R.color.colorAccent));
            findViewById(R.id.inAppArea).setVisibility(View.GONE);
            findViewById(R.id.manageSubArea).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.current_version)).setText("FREE");
            findViewById(R.id.inAppArea).setVisibility(View.VISIBLE);
            findViewById(R.id.manageSubArea).setVisibility(View.GONE);
        }
    }
}
