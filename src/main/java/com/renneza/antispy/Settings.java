/*
 * Builds the settings screen and holds static helpers that read the stored options and set the
 * automatic scan alarm. onCreate finds the views, gives each row a listener object that receives
 * this activity, and shows or hides rows by license state. onResume registers the connectivity
 * receiver and refreshes the switches, flag and signature status from preferences; onPause
 * unregisters that receiver, so the two calls must stay paired. The nested LiveTime holds the scan
 * time and weekdays, stored as JSON under "live_time". saveLiveTime writes that JSON, and
 * scheduleLiveTime turns it, through LiveTime.nextActiveDay, into one wake-up alarm broadcast.
 */
package com.renneza.antispy;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.app.core.screens.settings.AdvancedHeuristicSwitchListener;
import core.app.ui.AdvancedHeuristicClickListener;
import core.app.ui.AutomaticScanCheckedChangeListener;
import core.app.ui.AutomaticScanClickListener;
import lib.app.core.screens.settings.DeviceBootSwitchListener;
import core.app.ui.DeviceBootClickListener;
import core.app.ui.FacebookClickListener;
import core.app.ui.FeedbackClickListener;
import core.app.ui.FridayClickListener;
import core.app.ui.LanguageClickListener;
import core.app.ui.LanguageSelectedListener;
import core.app.ui.LogsClickListener;
import core.app.ui.MondayClickListener;
import core.app.ui.NotificationsClickListener;
import core.app.ui.PremiumClickListener;
import core.app.ui.RateClickListener;
import lib.app.core.screens.settings.RealTimeSwitchListener;
import core.app.ui.RealTimeClickListener;
import core.app.ui.SaturdayClickListener;
import core.app.ui.ShareClickListener;
import core.app.ui.SignatureButtonClickListener;
import core.app.ui.SignatureCheckListener;
import core.app.ui.SignatureUpdatesCheckedChangeListener;
import core.app.ui.SignatureUpdatesClickListener;
import lib.app.core.screens.settings.StealthSwitchListener;
import core.app.ui.StealthClickListener;
import core.app.ui.SundayClickListener;
import core.app.ui.ThursdayClickListener;
import core.app.ui.TimeClickListener;
import core.app.ui.TrustedInstallerClickListener;
import core.app.ui.TuesdayClickListener;
import core.app.ui.TwitterClickListener;
import core.app.ui.UntrustedInstallerCheckedChangeListener;
import core.app.ui.UntrustedInstallerClickListener;
import core.app.ui.WednesdayClickListener;
import core.app.ui.WhitelistClickListener;
import app.activity.Billing;
import app.breach.DialogBuilder;
import app.details.adapter.LanguageAdapter;
import app.signature.remote.CloudApi;
import app.util.CommonUtils;
import app.util.locale.LocaleHelper;
import com.renneza.antispy.activity.settings.SettingsInApp;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renneza.antispy.receiver.BootUpReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Settings activity built on the Billing base, which supplies proEnabled, prefs, isLicensed and
 * startWithTransition. Its views and state are public so that the separate listener classes can
 * read and update this screen.
 */
public class Settings extends Billing {
    /**
     * Default schedule: 03:00, Tuesday only. The arguments run hour, minute, then Monday to Sunday.
     */
    public static final LiveTime DEFAULT_LIVE_TIME = new LiveTime(3, 0, false, true, false, false, false, false, false);

    /**
     * Set in onCreate; the flag is refreshed on every resume and the cloud icon is tinted by
     * connectivity.
     */
    public AppCompatImageView flagView, cloudIcon;

    public TextView cloudDescText;

    /**
     * Checked state is set in onResume, after onCreate has attached the listeners, so each
     * listener also runs whenever a refresh changes its switch.
     */
    public Switch realTimeSwitch, deviceBootSwitch, signatureUpdatesSwitch, autoScanSwitch;
    public LinearLayout timeArea;
    public Button mondayButton, tuesdayButton, wednesdayButton, thursdayButton, fridayButton, saturdayButton, sundayButton;
    public TextView timeText, signatureUpdateSubtitle, signatureText;

    public LocalBroadcastManager localBroadcastManager;
    public NestedScrollView scrollView;

    /**
     * Schedule being edited on this screen; saveLiveTime persists it and sets the alarm again.
     */
    public LiveTime liveTime;
    /**
     * is24Hour is read once in onCreate and picks both the time text format and the signature date
     * pattern. resumed is set only at the end of onResume, after the switches are refreshed.
     */
    public boolean is24Hour = false, resumed = false;

    /**
     * Shows a dialog of the five languages in languageAdapter; LanguageSelectedListener handles a
     * pick and the cancel button has no listener.
     */
    public static void showLanguageDialog(Settings mInstance) {
        final DialogBuilder builder = new DialogBuilder(mInstance);
        builder.setTitleText(mInstance.getString(R.string.change_language));
        final LanguageAdapter adapter = mInstance.languageAdapter;
        LanguageSelectedListener listener = new LanguageSelectedListener(mInstance);
        builder.setItemAdapter(adapter, listener);
        builder.setNegativeButtonRes(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Languages offered in the dialog, each paired with its flag drawable. The flag switch in
     * onResume knows more codes than this list offers.
     */
    public final LanguageAdapter languageAdapter = new LanguageAdapter(this, new LanguageAdapter.Language[]{
            new LanguageAdapter.Language(Locale.ENGLISH, R.drawable.vector_flag_usa),
            new LanguageAdapter.Language(Locale.GERMAN, R.drawable.vector_flag_germany),
            new LanguageAdapter.Language(new Locale("ru"), R.drawable.vector_flag_russia),
            new LanguageAdapter.Language(new Locale("es"), R.drawable.vector_flag_spain),
            new LanguageAdapter.Language(new Locale("fa"), R.drawable.vector_flag_iran)
    });

    @SuppressLint("SetTextI18n")
    public final void formatTime(int hour, int minute) {
        // In 12-hour mode, noon and midnight show as "12". Example: hour 15, minute 5 gives
        // "03:05 PM".
        int shownHour = is24Hour ? hour : (hour % 12 == 0 ? 12 : hour % 12);

        // Minutes and hours are zero-padded using the default locale. The AM/PM suffix comes from
        // the 24-hour value, so hour 0 shows as "12:00 AM" and hour 12 as "12:00 PM".
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d", shownHour, minute) + (is24Hour ? "" : (hour >= 12 ? " PM" : " AM")));
    }

    /**
     * Repeats the cloud-status painting from onCreate each time a connectivity broadcast arrives
     * while the screen is resumed.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean cloud = isOnline(context);
            cloudIcon.setColorFilter(ContextCompat.getColor(context, cloud ? R.color.accentGreen : R.color.accentRed), PorterDuff.Mode.SRC_IN);
            cloudDescText.setText(getString(cloud ? R.string.ai_cloud_connected : R.string.ai_cloud_disconnected));
        }
    };

    /**
     * Fills the signature-update subtitle with the last check time, or a prompt to check manually
     * when dateAvailable is false.
     */
    @SuppressLint("SetTextI18n")
    public static void showSignatureDate(Settings mInstance, boolean dateAvailable) {
        // With is24Hour set, the pattern becomes "EEE, d MMM yyyy HH:mm"; otherwise it ends in
        // "hh:mm a".
        String pattern = "EEE, d MMM yyyy ";
        pattern += mInstance.is24Hour ? "HH:mm" : "hh:mm a";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, LocaleHelper.getLocale(mInstance));
        if (dateAvailable) {
            // Without a stored check time, the app's last update time is shown.
            long fallback = System.currentTimeMillis();
            try {
                fallback = mInstance.getPackageManager().getPackageInfo(mInstance.getPackageName(), 0).lastUpdateTime;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            mInstance.signatureUpdateSubtitle.setText(String.format(mInstance.getString(R.string.last_signature_update), sdf.format(new Date(
                    PreferenceManager.getDefaultSharedPreferences(mInstance).getLong("deepdetective_signature_last_check", fallback)))));
        } else {
            mInstance.signatureUpdateSubtitle.setText(mInstance.getString(R.string.check_manually));
        }
    }

    /**
     * Starts a manual signature check through CloudApi, with SignatureCheckListener receiving the
     * result.
     */
    @SuppressLint("SetTextI18n")
    public static void checkSignaturesManually(Settings mInstance) {
        // The button is disabled and the progress bar shown before the request starts. onResume
        // enables the button again only when the engine is not running.
        mInstance.findViewById(R.id.mButtonSignature).setEnabled(false);
        CommonUtils.recordStatistic(mInstance, mInstance.getString(R.string.logfile_check_manually));
        Toast.makeText(mInstance, mInstance.getString(R.string.checking_signatures) + "...", Toast.LENGTH_SHORT).show();
        mInstance.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        CloudApi.checkSignatures(mInstance, true, new SignatureCheckListener(mInstance));
    }

    /**
     * Opens the SettingsInApp screen through the base class's transition helper.
     */
    public static void openInApp(Settings mInstance) {
        mInstance.startWithTransition(true, new Intent(mInstance, SettingsInApp.class));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        CommonUtils.setupToolbar(this, getString(R.string.settings));
        signatureText = findViewById(R.id.mSignature);
        scrollView = findViewById(R.id.mNestedScrollView);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        is24Hour = DateFormat.is24HourFormat(this);
        // The notification settings row is shown only on Android O (API 26) and later; it is
        // hidden on older releases.
        findViewById(R.id.mNotificationArea).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.VISIBLE : View.GONE);
        findViewById(R.id.mNotifications).setOnClickListener(new NotificationsClickListener(this));
        findViewById(R.id.mLogs).setOnClickListener(new LogsClickListener(this));

        // The premium upsell row is shown only while proEnabled is false.
        findViewById(R.id.mPremiumArea).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.mPremium).setOnClickListener(new PremiumClickListener(this));

        flagView = findViewById(R.id.mFlag);
        findViewById(R.id.mLanguage).setOnClickListener(new LanguageClickListener(this));

        cloudDescText = findViewById(R.id.cloud_desc);
        cloudIcon = findViewById(R.id.cloud_connected);
        // Same cloud-status painting as connectivityReceiver, so the first frame is correct before
        // any broadcast arrives.
        boolean cloud = isOnline(this);
        cloudIcon.setColorFilter(ContextCompat.getColor(this, cloud ? R.color.accentGreen : R.color.accentRed), PorterDuff.Mode.SRC_IN);
        cloudDescText.setText(getString(cloud ? R.string.ai_cloud_connected : R.string.ai_cloud_disconnected));

        realTimeSwitch = findViewById(R.id.mSwitchRealTime);
        // Pro-only rows follow one pattern: a "pro" badge is shown when not pro, and the switch is
        // shown only when pro.
        findViewById(R.id.mProRealTime).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.mRealTime).setOnClickListener(new RealTimeClickListener(this));
        realTimeSwitch.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        realTimeSwitch.setOnCheckedChangeListener(new RealTimeSwitchListener(this));

        deviceBootSwitch = findViewById(R.id.mSwitchDeviceBoot);
        // The boot receiver's component name is handed to the boot switch listener.
        final ComponentName deviceBootReceiver = new ComponentName(this, BootUpReceiver.class);
        findViewById(R.id.mDeviceBoot).setOnClickListener(new DeviceBootClickListener(this));
        deviceBootSwitch.setOnCheckedChangeListener(new DeviceBootSwitchListener(this, deviceBootReceiver));

        signatureUpdateSubtitle = findViewById(R.id.mSubtitleUpdate);
        signatureUpdatesSwitch = findViewById(R.id.mSwitchSignatureUpdates);
        findViewById(R.id.mSignatureUpdates).setOnClickListener(new SignatureUpdatesClickListener(this));
        signatureUpdatesSwitch.setOnCheckedChangeListener(new SignatureUpdatesCheckedChangeListener(this));

        findViewById(R.id.mButtonSignature).setOnClickListener(new SignatureButtonClickListener(this));

        final LinearLayout modifyInstaller = findViewById(R.id.areaModifyInstaller);
        final Switch installerSwitch = findViewById(R.id.mSwitchUntrustedInstaller);
        // The switch and the modify-installer row both start from the same stored check; after
        // that, the checked-change listener receives the row.
        installerSwitch.setChecked(com.renneza.antispy.activity.settings.Settings.isUntrustedInstallerEnabled(this));
        modifyInstaller.setVisibility(com.renneza.antispy.activity.settings.Settings.isUntrustedInstallerEnabled(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.mUntrustedInstaller).setOnClickListener(new UntrustedInstallerClickListener(this, installerSwitch));
        installerSwitch.setOnCheckedChangeListener(new UntrustedInstallerCheckedChangeListener(this, modifyInstaller));
        findViewById(R.id.mTrustedInstaller).setOnClickListener(new TrustedInstallerClickListener(this));

        findViewById(R.id.mWhitelist).setOnClickListener(new WhitelistClickListener(this));

        final Switch advancedHeuristikSwitch = findViewById(R.id.mSwitchAdvancedHeuristic);
        // Checked only when licensed and the stored flag is set; the flag defaults to true when
        // absent.
        advancedHeuristikSwitch.setChecked(isLicensed(this) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("advanced_heuristik", true));
        findViewById(R.id.mProAdvancedHeuristic).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        advancedHeuristikSwitch.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.mAdvancedHeuristic).setOnClickListener(new AdvancedHeuristicClickListener(this, advancedHeuristikSwitch));
        advancedHeuristikSwitch.setOnCheckedChangeListener(new AdvancedHeuristicSwitchListener(this));

        final Switch stealthSwitch = findViewById(R.id.mSwitchStealth);
        // Same rule as the advanced heuristic switch: licensed and the "stealth_mode" flag, which
        // defaults to true.
        stealthSwitch.setChecked(isLicensed(this) && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("stealth_mode", true));
        findViewById(R.id.mProStealth).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        stealthSwitch.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        findViewById(R.id.mStealth).setOnClickListener(new StealthClickListener(this, stealthSwitch));
        stealthSwitch.setOnCheckedChangeListener(new StealthSwitchListener(this));

        mondayButton = findViewById(R.id.monday);
        tuesdayButton = findViewById(R.id.tuesday);
        wednesdayButton = findViewById(R.id.wednesday);
        thursdayButton = findViewById(R.id.thursday);
        fridayButton = findViewById(R.id.friday);
        saturdayButton = findViewById(R.id.saturday);
        sundayButton = findViewById(R.id.sunday);

        timeText = findViewById(R.id.mTime);
        timeArea = findViewById(R.id.mTimeArea);
        autoScanSwitch = findViewById(R.id.mSwitchAutoScan);

        // If loading the stored schedule throws NullPointerException, the default schedule is
        // used, so the day buttons and the time text always have a value to show.
        try {
            liveTime = (LiveTime) prefs.getObject("live_time", LiveTime.class);
        } catch (NullPointerException e) {
            liveTime = DEFAULT_LIVE_TIME;
        }

        // An active day gets the accent color and an inactive day the tint color; with the default
        // schedule only Tuesday is highlighted.
        mondayButton.setTextColor(ContextCompat.getColor(this, liveTime.monday ? R.color.colorAccent : R.color.colorTint));
        tuesdayButton.setTextColor(ContextCompat.getColor(this, liveTime.tuesday ? R.color.colorAccent : R.color.colorTint));
        wednesdayButton.setTextColor(ContextCompat.getColor(this, liveTime.wednesday ? R.color.colorAccent : R.color.colorTint));
        thursdayButton.setTextColor(ContextCompat.getColor(this, liveTime.thursday ? R.color.colorAccent : R.color.colorTint));
        fridayButton.setTextColor(ContextCompat.getColor(this, liveTime.friday ? R.color.colorAccent : R.color.colorTint));
        saturdayButton.setTextColor(ContextCompat.getColor(this, liveTime.saturday ? R.color.colorAccent : R.color.colorTint));
        sundayButton.setTextColor(ContextCompat.getColor(this, liveTime.sunday ? R.color.colorAccent : R.color.colorTint));

        mondayButton.setOnClickListener(new MondayClickListener(this));
        tuesdayButton.setOnClickListener(new TuesdayClickListener(this));
        wednesdayButton.setOnClickListener(new WednesdayClickListener(this));
        thursdayButton.setOnClickListener(new ThursdayClickListener(this));
        fridayButton.setOnClickListener(new FridayClickListener(this));
        saturdayButton.setOnClickListener(new SaturdayClickListener(this));
        sundayButton.setOnClickListener(new SundayClickListener(this));

        // The time area shows only when the user is pro and automatic scan is enabled, and
        // isAutomaticScanEnabled itself also requires a license.
        timeArea.setVisibility(proEnabled && isAutomaticScanEnabled(this) ? View.VISIBLE : View.GONE);
        findViewById(R.id.mProAutoScan).setVisibility(proEnabled ? View.GONE : View.VISIBLE);
        findViewById(R.id.mAutomaticScan).setOnClickListener(new AutomaticScanClickListener(this));
        autoScanSwitch.setVisibility(proEnabled ? View.VISIBLE : View.GONE);
        autoScanSwitch.setOnCheckedChangeListener(new AutomaticScanCheckedChangeListener(this));

        // Shows the stored scan time in the current 12- or 24-hour format before the time picker
        // listener is attached.
        formatTime(liveTime.hour, liveTime.minute);
        timeText.setOnClickListener(new TimeClickListener(this));

        findViewById(R.id.mFeedback).setOnClickListener(new FeedbackClickListener(this));
        findViewById(R.id.mRate).setOnClickListener(new RateClickListener(this));
        findViewById(R.id.mFacebook).setOnClickListener(new FacebookClickListener(this));
        findViewById(R.id.mTwitter).setOnClickListener(new TwitterClickListener(this));
        findViewById(R.id.mShare).setOnClickListener(new ShareClickListener(this));

        ((TextView) findViewById(R.id.version)).setText("v1.4.2 (1420)");
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    /**
     * Home closes the screen and consumes the event. The heart item shows a thank-you toast,
     * scrolls to the bottom of the page, and then still passes the item to super.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        if (item.getItemId() == R.id.heart) {
            Toast.makeText(this, getString(R.string.appreciate), Toast.LENGTH_SHORT).show();
            scrollView.fullScroll(View.FOCUS_DOWN);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes the registration done in onResume. Unregistering a receiver that was never registered
     * throws IllegalArgumentException, so the two calls must stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(connectivityReceiver);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume so that connectivity changes update the cloud row only while
        // the screen is in the foreground.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        realTimeSwitch.setChecked(isRealTimeEnabled(this));
        // Reads the same "device_boot" key and true default as isDeviceBootEnabled.
        deviceBootSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("device_boot", true));
        signatureUpdatesSwitch.setChecked(isAutomaticSignaturesEnabled(this));
        autoScanSwitch.setChecked(isAutomaticScanEnabled(this));

        ((TextView) findViewById(R.id.current_version)).setText(proEnabled ? "PRO" : "FREE");
        ((TextView) findViewById(R.id.current_version)).setTextColor(ContextCompat.getColor(this, proEnabled ? R.color.accentGreen : R.color.accentBlue));

        // Picks the flag from the stored language code. A code without a case, or the absent
        // default "en", shows the USA flag.
        switch (prefs.preferences.getString("language", "en")) {
            case "de":
                flagView.setImageResource(R.drawable.vector_flag_germany);
                break;
            case "it":
                flagView.setImageResource(R.drawable.vector_flag_italy);
                break;
            case "ru":
                flagView.setImageResource(R.drawable.vector_flag_russia);
                break;
            case "es":
                flagView.setImageResource(R.drawable.vector_flag_spain);
                break;
            case "fr":
                flagView.setImageResource(R.drawable.vector_flag_france);
                break;
            case "fa":
                flagView.setImageResource(R.drawable.vector_flag_iran);
                break;
            default:
                flagView.setImageResource(R.drawable.vector_flag_usa);
                break;
        }
        // While the engine is running, the progress bar shows, the manual check button is
        // disabled, and the text reads as downloading. Otherwise the stored database version is
        // shown, defaulting to "dd-0".
        try {
            boolean isRunning = DeviceStatus.instance.getEngine().running;
            findViewById(R.id.progress).setVisibility(isRunning ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.mButtonSignature).setEnabled(!isRunning);

            if (isRunning) {
                signatureText.setText(getString(R.string.download_signature) + "...");
            } else {
                signatureText.setText(String.format(getString(R.string.database_version), PreferenceManager.getDefaultSharedPreferences(this).getString("deepdetective_signature_version", "dd-0")));
            }
        } catch (Exception e) {
            signatureText.setText(String.format(getString(R.string.database_version), PreferenceManager.getDefaultSharedPreferences(this).getString("deepdetective_signature_version", "dd-0")));
        }
        resumed = true;
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public static boolean isOnline(@NonNull Context context) {
        android.net.NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Requires a license, and the stored flag defaults to false, so automatic scan is off until
     * the user turns it on.
     */
    public static boolean isAutomaticScanEnabled(@NonNull Context context) {
        return isLicensed(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("automatic_scan", false);
    }

    /**
     * Defaults to true and has no license requirement.
     */
    public static boolean isAutomaticSignaturesEnabled(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("automatic_signatures", true);
    }

    public static boolean isDeviceBootEnabled(@NonNull Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("device_boot", true);
    }

    /**
     * Requires a license; once licensed, the flag defaults to true.
     */
    public static boolean isRealTimeEnabled(@NonNull Context context) {
        return isLicensed(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("real_time", true);
    }

    public static boolean isSelfFakeApp(@NonNull Context context) {
        // The stored value is read but not used; the check is always off.
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean("self_fake_app", false);
        return false;
    }

    /**
     * The schedule is written under "live_time" and the alarm is then set again. scheduleLiveTime
     * reads the schedule back from the default shared preferences under that same key.
     */
    public void saveLiveTime() {
        prefs.remove("live_time");
        prefs.putString("live_time", new Gson().toJson(liveTime));
        scheduleLiveTime(this);
    }

    /**
     * Turns the stored schedule into one RTC_WAKEUP alarm that broadcasts
     * "com.renneza.antispy.live_time". Each call builds the same PendingIntent (request code 0,
     * same action), so a new alarm replaces the previously set one.
     */
    public static void scheduleLiveTime(@NonNull Context context) {
        LiveTime lt;
        try {
            // When parsing yields no object, the explicit throw sends the code to the same default
            // as a NullPointerException.
            lt = new Gson().fromJson(PreferenceManager.getDefaultSharedPreferences(context).getString("live_time", ""), LiveTime.class);
            if (lt == null) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            lt = DEFAULT_LIVE_TIME;
        }
        try {
            // A value of -1 means no weekday is active, and then no alarm is set here.
            int days = LiveTime.nextActiveDay(lt);
            if (days >= 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Adds whole days to today; the time fields are set afterwards. For example,
                // Wednesday at 10:00 with days = 6 and a 03:00 schedule lands on the next Tuesday
                // at 03:00:00.
                calendar.add(Calendar.DAY_OF_WEEK, days);
                calendar.set(Calendar.HOUR_OF_DAY, lt.hour);
                calendar.set(Calendar.MINUTE, lt.minute);
                calendar.set(Calendar.SECOND, 0);

                Intent sheduleIntent = new Intent("com.renneza.antispy.live_time");
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // From Android M onward, setAndAllowWhileIdle lets the alarm fire during Doze;
                // older releases use plain set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(context, 0, sheduleIntent, 0));
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), PendingIntent.getBroadcast(context, 0, sheduleIntent, 0));
                }
            }
        } catch (NullPointerException e) {
            // No alarm is set then.
        }
    }

    /**
     * Scan schedule as stored JSON: an hour (0 to 23) and minute, plus one flag per weekday.
     */
    public static class LiveTime {
        // Keys of the stored JSON.
        @SerializedName("a")
        public int hour;
        @SerializedName("b")
        public int minute;
        @SerializedName("c")
        public boolean monday;
        @SerializedName("d")
        public boolean tuesday;
        @SerializedName("e")
        public boolean wednesday;
        @SerializedName("f")
        public boolean thursday;
        @SerializedName("g")
        public boolean friday;
        @SerializedName("h")
        public boolean saturday;
        @SerializedName("i")
        public boolean sunday;

        /**
         * Arguments run hour, minute, then Monday to Sunday, matching DEFAULT_LIVE_TIME.
         */
        public LiveTime(int hour, int minute, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
            this.hour = hour;
            this.minute = minute;
            this.monday = monday;
            this.tuesday = tuesday;
            this.wednesday = wednesday;
            this.friday = friday;
            this.thursday = thursday;
            this.saturday = saturday;
            this.sunday = sunday;
        }

        /**
         * Returns how many days from today the next active weekday falls: 0 is later today, 1 to 6
         * is a later day, 7 is the same weekday next week, and -1 means no day is active.
         */
        public static int nextActiveDay(@NonNull LiveTime liveTime) {
            // The list is ordered Sunday first, so index i matches Calendar.DAY_OF_WEEK value i +
            // 1 (SUNDAY is 1).
            List<Boolean> days = new ArrayList<>(Arrays.asList(liveTime.sunday, liveTime.monday, liveTime.tuesday, liveTime.wednesday, liveTime.thursday, liveTime.friday, liveTime.saturday));
            if (days.contains(true)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());

                // True only when the scheduled time is still ahead today; an equal hour and minute
                // counts as passed.
                boolean forceNextValue = liveTime.hour > calendar.get(Calendar.HOUR_OF_DAY) || (liveTime.hour == calendar.get(Calendar.HOUR_OF_DAY) && liveTime.minute > calendar.get(Calendar.MINUTE));
                // Today's index in the Sunday-first list, from 0 to 6.
                int now = calendar.get(Calendar.DAY_OF_WEEK) - 1;

                // Rotates the list so that index 0 is today and index k is k days ahead. For
                // example, on Wednesday (now = 3) the order becomes Wed, Thu, Fri, Sat, Sun, Mon,
                // Tue.
                List<Boolean> oldList = days;
                days = new ArrayList<>();
                for (int i = now; i < oldList.size(); i++)
                    days.add(oldList.get(i));
                for (int i = 0; i < now; i++)
                    days.add(oldList.get(i));

                // Today is skipped unless its time is still ahead. For example, on Wednesday at
                // 10:00 with only Tuesday active, the search starts at 1 and finds Tuesday at
                // index 6. On Tuesday at 02:00 with a 03:00 schedule, the offset is 0 and the
                // result is 0.
                int offset = forceNextValue ? 0 : 1;
                for (int i = offset; i < days.size(); i++) {
                    if (days.get(i))
                        return i;
                }
                // Only today is active and its time has passed: same day next week.
                return 7;
            } else {
                return -1;
            }
        }
    }
}
