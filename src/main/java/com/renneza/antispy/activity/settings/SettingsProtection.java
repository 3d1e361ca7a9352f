/*
 * Protection settings: passcode, automatic signature updates with the database status, camera
 * usage, screen protector, whitelisted apps, real-time scanning, advanced heuristics and stealth
 * mode. Each paid option follows one pattern: the switch is visible and its "Pro" badge hidden
 * when proEnabled, and the reverse otherwise, while its checked state also requires isLicensed.
 * onCreate builds the views, sets each switch's state and then attaches listener objects given
 * this activity. onResume refreshes the passcode and screen protector switches and the signature
 * status line. onActivityResult replays a screen-protector tap once overlay permission is granted.
 */
package com.renneza.antispy.activity.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.activity.Billing;
import app.settings.listeners.AuthenticationLaunchClick;
import app.settings.listeners.CameraUsageSwitchListener;
import app.settings.listeners.EmptyProtectionClick;
import app.settings.listeners.ProtectionSwitchForwardClick;
import app.settings.listeners.ProtectionSwitchProxyClick;
import app.settings.listeners.ProtectionSwitchRowClick;
import app.settings.listeners.ProtectionSwitchRowClickB;
import app.settings.listeners.SignatureCheckClick;
import app.settings.listeners.SignatureUpdateSwitchListener;
import lib.app.core.screens.settings.ScreenProtectorSwitchClick;
import lib.app.core.screens.settings.WhitelistAppsClick;
import lib.app.core.screens.settings.RealTimeSwitchListener;
import lib.app.core.screens.settings.AdvancedHeuristicSwitchListener;
import lib.app.core.screens.settings.StealthSwitchListener;
import app.util.locale.LocaleHelper;
import app.util.CommonUtils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsProtection extends Billing {
    public static final int defaultValue = 0;

    public LocalBroadcastManager broadcastManager;
    public SwitchMaterial passcodeSwitch;

    /**
     * updateSubtitle is the line under the signature-update switch, and signatureText shows the
     * database version or download progress.
     */
    public TextView updateSubtitle, signatureText;
    /**
     * Read once in onCreate. Changing the system clock format takes effect only when the activity
     * is recreated.
     */
    public boolean is24HourFormat = false;

    public SwitchMaterial cameraUsageSwitch;
    public SwitchMaterial screenProtectorSwitch;

    /**
     * Chooses the subtitle text from whether automatic signature updates are on. When they are on,
     * it prints the last check time in the app locale with the 12- or 24-hour pattern.
     */
    public final void updateSignatureText(boolean enabled) {
        // HH runs 0–23; hh runs 1–12 with an AM/PM marker.
        String pattern = "EEE, d MMM yyyy " + (is24HourFormat ? "HH:mm" : "hh:mm a");
        SimpleDateFormat updateFormat = new SimpleDateFormat(pattern, LocaleHelper.getLocale(this));

        if (enabled) {
            // Falls back to the app's last update time when no signature check was stored yet
            long lastUpdate = System.currentTimeMillis();
            try {
                // If the package lookup fails, the current time set above stays as the fallback.
                lastUpdate = getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // A stored deepdetective_signature_last_check time wins over the fallback. The
            // millisecond value is wrapped in a Date and formatted into the last_signature_update
            // string.
            updateSubtitle.setText(String.format(getString(R.string.last_signature_update), updateFormat.format(new Date(PreferenceManager.getDefaultSharedPreferences(this).getLong("deepdetective_signature_last_check", lastUpdate)))));
        } else {
            updateSubtitle.setText(getString(R.string.check_manually));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 110 is handled. If overlay permission is now granted, performClick runs the
        // switch's click listener as if the user had tapped again.
        if (requestCode == 110) {
            if (CommonUtils.canDrawOverlays(SettingsProtection.this)) {
                if (screenProtectorSwitch != null) {
                    screenProtectorSwitch.performClick();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_protection);
        CommonUtils.setupToolbar(this, getString(R.string.settings_header_protection));

        // Must be set before the call to updateSignatureText below, or the subtitle uses the
        // 12-hour pattern.
        is24HourFormat = DateFormat.is24HourFormat(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        findViewById(R.id.mPasscode).setOnClickListener(new ProtectionSwitchProxyClick(this));
        (passcodeSwitch = findViewById(R.id.mSwitchpasscode)).setOnClickListener(new AuthenticationLaunchClick(this));

        // Has to be assigned before updateSignatureText runs a few lines later, because that
        // method writes to it.
        updateSubtitle = findViewById(R.id.mSubtitleUpdate);
        SwitchMaterial switchSignatureUpdates = findViewById(R.id.mSwitchSignatureUpdates);
        // The switches in this method are set to their state before their listeners are attached,
        // so this initial setChecked does not fire a listener.
        switchSignatureUpdates.setChecked(Settings.isAutomaticSignaturesEnabled(this));
        switchSignatureUpdates.setOnCheckedChangeListener(new SignatureUpdateSwitchListener(this));
        findViewById(R.id.signatureUpdates).setOnClickListener(new ProtectionSwitchForwardClick(this, switchSignatureUpdates));
        updateSignatureText(switchSignatureUpdates.isChecked());
        signatureText = findViewById(R.id.mSignature);
        findViewById(R.id.mButtonSignature).setOnClickListener(new SignatureCheckClick(this));

        cameraUsageSwitch = findViewById(R.id.mSwitchCameraUsage);
        cameraUsageSwitch.setChecked(Settings.isCameraUsageEnabled(this));
        // The switch is visible only for paid users. The mProCameraUsage badge two lines down
        // takes its place otherwise.
        cameraUsageSwitch.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        cameraUsageSwitch.setOnCheckedChangeListener(new CameraUsageSwitchListener(this));
        // The camera row appears only when this system property reads exactly "1" or "0", and any
        // other value hides it.
        String cameraStatus = CommonUtils.getSystemProperty("service.camera.running");
        findViewById(R.id.mCameraUsage).setVisibility((cameraStatus.equals("1") || cameraStatus.equals("0")) ? View.VISIBLE : View.GONE);
        findViewById(R.id.mProCameraUsage).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.mCameraUsage).setOnClickListener(new ProtectionSwitchRowClickB(this));
        findViewById(R.id.ignoredAppsArea).setVisibility(View.GONE);
        findViewById(R.id.ignoredApps).setOnClickListener(new EmptyProtectionClick(this));

        LinearLayout whitelistedAppsArea = findViewById(R.id.whitelistedAppsArea);

        screenProtectorSwitch = findViewById(R.id.mSwitchScreenProtector);
        screenProtectorSwitch.setChecked(Settings.isScreenProtectorEnabled(this));
        screenProtectorSwitch.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        // Uses a click listener instead of a checked-change listener. onResume's setChecked
        // therefore stays silent, while performClick in onActivityResult does trigger it.
        screenProtectorSwitch.setOnClickListener(new ScreenProtectorSwitchClick(this, whitelistedAppsArea));
        findViewById(R.id.mProScreenProtector).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.mScreenProtector).setOnClickListener(new ProtectionSwitchRowClick(this, screenProtectorSwitch));

        findViewById(R.id.whitelistedAppsArea).setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.whitelistApps).setOnClickListener(new WhitelistAppsClick(this));

        SwitchMaterial switchRealTime = findViewById(R.id.mSwitchRealTime);
        switchRealTime.setChecked(Settings.isRealTimeEnabled(this));
        switchRealTime.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        switchRealTime.setOnCheckedChangeListener(new RealTimeSwitchListener(this));
        findViewById(R.id.mProRealTime).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.mRealTime).setOnClickListener(new ProtectionSwitchRowClick(this, switchRealTime));

        SwitchMaterial mSwitchAdvancedHeuristic = findViewById(R.id.mSwitchAdvancedHeuristic);
        // A missing advanced_heuristik or stealth_mode key counts as on, but without a licence
        // both switches show off.
        mSwitchAdvancedHeuristic.setChecked(isLicensed(this) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("advanced_heuristik", true));
        mSwitchAdvancedHeuristic.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        mSwitchAdvancedHeuristic.setOnCheckedChangeListener(new AdvancedHeuristicSwitchListener(this));
        findViewById(R.id.mProAdvancedHeuristic).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.mAdvancedHeuristic).setOnClickListener(new ProtectionSwitchRowClick(this, mSwitchAdvancedHeuristic));

        SwitchMaterial mSwitchStealth = findViewById(R.id.mSwitchStealth);
        mSwitchStealth.setChecked(isLicensed(this) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("stealth_mode", true));
        mSwitchStealth.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        mSwitchStealth.setOnCheckedChangeListener(new StealthSwitchListener(this));
        findViewById(R.id.mProStealth).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.mStealth).setOnClickListener(new ProtectionSwitchRowClick(this, mSwitchStealth));
    }

    @Override
    public void onResume() {
        super.onResume();

        // These two switches are reread on every resume, so returning from the authentication or
        // overlay-permission screens shows the stored state.
        passcodeSwitch.setChecked(Settings.hasCustomBuild(this));
        screenProtectorSwitch.setChecked(Settings.isScreenProtectorEnabled(this));

        try {
            // Any exception on this path, including a missing instance or engine, goes to the
            // catch branch, which shows the stored database version.
            boolean engineRunning = DeviceStatus.instance.getEngine().running;

            // INVISIBLE keeps the spinner's space in the layout. The check button is disabled
            // while the engine runs so a second download cannot start.
            findViewById(R.id.progress).setVisibility(engineRunning ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.mButtonSignature).setEnabled(!engineRunning);
            if (engineRunning) {
                signatureText.setText(String.format("%s...", getString(R.string.download_signature)));
            } else {
                signatureText.setText(String.format(getString(R.string.database_version), PreferenceManager.getDefaultSharedPreferences(this).getString("deepdetective_signature_version", "dd-0")));
            }
        } catch (Exception e) {
            // Same text as the idle branch. When no version has been stored, it shows "dd-0".
            signatureText.setText(String.format(getString(R.string.database_version), PreferenceManager.getDefaultSharedPreferences(this).getString("deepdetective_signature_version", "dd-0")));
        }

    }
}
