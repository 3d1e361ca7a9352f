/*
 * Builds the scan settings screen by loading the automatic-scan schedule, coloring one button per
 * weekday by whether that day is set, and showing the scan time in the device's 12- or 24-hour
 * style. Each control gets a listener object built with this activity, and those listeners can
 * reach the public fields below. saveSettings writes the schedule back and reschedules. The time
 * area and auto-scan switch appear only when the inherited proEnabled flag is set; otherwise the
 * mProAutoScan row is shown instead. onCreate must run before updateTimeText or saveSettings,
 * since it binds the views and loads schedule.
 */
package com.renneza.antispy.activity.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.activity.Billing;
import app.settings.listeners.AutoScanToggleListener;
import app.settings.listeners.ProtectionSwitchForwardClick;
import app.settings.listeners.FridayClickListener;
import app.settings.listeners.MondayClickListener;
import app.settings.listeners.ScanPurchaseClickListener;
import app.settings.listeners.ScanTimeClickListener;
import app.settings.listeners.ScanToggleClick;
import app.settings.listeners.ScanToggleListener;
import app.settings.listeners.ThursdayClickListener;
import app.settings.listeners.TrustedInstallerClickListener;
import app.settings.listeners.TuesdayClickListener;
import app.settings.listeners.UntrustedInstallerCheckListener;
import app.settings.listeners.WednesdayClickListener;
import app.settings.listeners.WhitelistClickListener;
import app.util.CommonUtils;

import com.renneza.antispy.R;

import java.util.Locale;

public class SettingsScan extends Billing {
    public static final int ZERO_VALUE = 0;

    public Switch autoScanSwitch;

    public LinearLayout timeArea;

    public TextView timeView;

    public Button mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton;

    /**
     * Loaded in onCreate from the "live_time" preference, or from a default. saveSettings persists
     * whatever state it holds at the time of the call.
     */
    public Settings.AlarmSchedule schedule;

    /**
     * Read once in onCreate from the system setting, so a change made while this screen is open
     * shows only after it is recreated.
     */
    public boolean is24Hour = false;

    /**
     * Stores schedule under the same "live_time" key that onCreate reads.
     * Settings.scheduleLiveTime is called only after the new value is stored.
     */
    public void saveSettings() {
        prefs.putObject("live_time", schedule);
        Settings.scheduleLiveTime(this);
    }

    @SuppressLint("SetTextI18n")
    public final void updateTimeText(int hour, int minute) {
        timeView.setText(
                String.format(Locale.getDefault(), "%02d:%02d", is24Hour ? hour : (hour % 12 == 0 ? 12 : hour % 12), minute) +
                        (is24Hour ? "" : (hour >= 12 ? " PM" : " AM")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_scan);
        CommonUtils.setupToolbar(this, getString(R.string.settings_header_scan));

        is24Hour = DateFormat.is24HourFormat(this);
        findViewById(R.id.mWhitelist).setOnClickListener(new WhitelistClickListener(this));
        // The switch is set from the stored flag before its listener is attached, so the initial
        // setChecked does not fire UntrustedInstallerCheckListener.
        Switch mSwitchInstaller = findViewById(R.id.mSwitchUntrustedInstaller);
        mSwitchInstaller.setChecked(Settings.isUntrustedInstallerEnabled(this));
        mSwitchInstaller.setOnCheckedChangeListener(new UntrustedInstallerCheckListener(this));
        // The row's listener is handed the switch itself, not only this activity.
        findViewById(R.id.mUntrustedInstaller).setOnClickListener(new ProtectionSwitchForwardClick(this, mSwitchInstaller));
        findViewById(R.id.mTrustedInstaller).setOnClickListener(new TrustedInstallerClickListener(this));

        mondayButton = findViewById(R.id.monday);
        tuesdayButton = findViewById(R.id.tuesday);
        wednesdayButton = findViewById(R.id.wednesday);
        thursdayButton = findViewById(R.id.thursday);
        fridayButton = findViewById(R.id.friday);
        saturdayButton = findViewById(R.id.saturday);
        sundayButton = findViewById(R.id.sunday);
        timeView = findViewById(R.id.mTime);
        timeArea = findViewById(R.id.mTimeArea);
        autoScanSwitch = findViewById(R.id.mSwitchAutoScan);

        // A NullPointerException while reading the stored value is treated as "nothing stored
        // yet", and the schedule is then built from the fixed default arguments.
        try {
            schedule = (Settings.AlarmSchedule) prefs.getObject("live_time", Settings.AlarmSchedule.class);
        } catch (NullPointerException e) {
            // no stored schedule yet, fall back to the default one
            schedule = new Settings.AlarmSchedule(3, ZERO_VALUE, false, true, false, false, false, false, false);
        }

        // Days set in schedule get colorAccent and all other days get colorTint, so the buttons
        // show the loaded state before any click.
        mondayButton.setTextColor(ContextCompat.getColor(this, schedule.monday ? R.color.colorAccent : R.color.colorTint));
        tuesdayButton.setTextColor(ContextCompat.getColor(this, schedule.tuesday ? R.color.colorAccent : R.color.colorTint));
        wednesdayButton.setTextColor(ContextCompat.getColor(this, schedule.wednesday ? R.color.colorAccent : R.color.colorTint));
        thursdayButton.setTextColor(ContextCompat.getColor(this, schedule.thursday ? R.color.colorAccent : R.color.colorTint));
        fridayButton.setTextColor(ContextCompat.getColor(this, schedule.friday ? R.color.colorAccent : R.color.colorTint));
        saturdayButton.setTextColor(ContextCompat.getColor(this, schedule.saturday ? R.color.colorAccent : R.color.colorTint));
        sundayButton.setTextColor(ContextCompat.getColor(this, schedule.sunday ? R.color.colorAccent : R.color.colorTint));

        mondayButton.setOnClickListener(new MondayClickListener(this));
        tuesdayButton.setOnClickListener(new TuesdayClickListener(this));
        wednesdayButton.setOnClickListener(new WednesdayClickListener(this));
        thursdayButton.setOnClickListener(new ThursdayClickListener(this));
        fridayButton.setOnClickListener(new FridayClickListener(this));
        // Saturday and Sunday are wired to ScanToggleClick and ScanToggleListener rather than to
        // day-named listeners like the other five days.
        saturdayButton.setOnClickListener(new ScanToggleClick(this));
        sundayButton.setOnClickListener(new ScanToggleListener(this));

        // The time area is visible only when proEnabled and automatic scanning are both on. If
        // either is off, it is GONE and takes no space.
        timeArea.setVisibility(proEnabled && Settings.isAutomaticScanEnabled(this) ? View.VISIBLE : View.GONE);
        // The mProAutoScan row is the inverse of proEnabled: it is hidden for pro and shown
        // otherwise.
        findViewById(R.id.mProAutoScan).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.mAutomaticScan).setOnClickListener(new ScanPurchaseClickListener(this));
        // The checked state is set before AutoScanToggleListener is attached, so loading the
        // stored flag does not count as a user toggle.
        autoScanSwitch.setChecked(Settings.isAutomaticScanEnabled(this));
        autoScanSwitch.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        autoScanSwitch.setOnCheckedChangeListener(new AutoScanToggleListener(this));

        // Shows the loaded time once at startup. Later changes go through the public
        // updateTimeText.
        updateTimeText(schedule.hour, schedule.minute);
        timeView.setOnClickListener(new ScanTimeClickListener(this));
    }
}
