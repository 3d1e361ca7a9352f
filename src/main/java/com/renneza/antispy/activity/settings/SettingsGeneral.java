/*
 * Screen for general options: notifications, the home-screen widget, starting on device boot, app
 * language and a manual update check. onCreate binds each row to a listener object that receives
 * this activity, and it creates one UpdateChecker that onDestroy cancels. onResume redraws the
 * language row from localeHelper.language, so a language change made through the language row
 * shows when the screen resumes.
 */
package com.renneza.antispy.activity.settings;

import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.activity.BaseActivity;
import lib.app.core.screens.settings.AppUpdateClick;
import lib.app.core.screens.settings.DeviceBootSwitchListener;
import lib.app.core.screens.settings.LanguageRowClick;
import lib.app.core.screens.settings.NotificationsClick;
import lib.app.core.screens.settings.WidgetClick;
import app.details.adapter.LanguageAdapter;
import app.settings.listeners.ProtectionSwitchForwardClick;
import app.update.UpdateChecker;
import app.util.CommonUtils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renneza.antispy.R;
import com.renneza.antispy.receiver.BootUpReceiver;

import java.util.Locale;

public class SettingsGeneral extends BaseActivity {
    public static final int defaultValue = 0;

    /**
     * Eight languages, each paired with a flag drawable. The flag in onResume is chosen separately
     * by a switch on the language code.
     */
    public final LanguageAdapter languageSelector = new LanguageAdapter(this, new LanguageAdapter.Language[]{new LanguageAdapter.Language(Locale.ENGLISH, R.drawable.vector_flag_usa), new LanguageAdapter.Language(Locale.GERMAN, R.drawable.vector_flag_germany), new LanguageAdapter.Language(new Locale("ru"), R.drawable.vector_flag_russia), new LanguageAdapter.Language(new Locale("es"), R.drawable.vector_flag_spain), new LanguageAdapter.Language(new Locale("hu"), R.drawable.vector_flag_hungary), new LanguageAdapter.Language(new Locale("fa"), R.drawable.vector_flag_iran), new LanguageAdapter.Language(new Locale("sk"), R.drawable.vector_flag_slovakia), new LanguageAdapter.Language(new Locale("sv"), R.drawable.vector_flag_sweden)});

    public UpdateChecker appUpdater;

    public AppCompatImageView flagImage;
    public TextView languageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings_general);
        CommonUtils.setupToolbar(this, getString(R.string.general));

        // The notifications row appears only on Android 8.0 (API 26) and later.
        findViewById(R.id.notificationArea).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.VISIBLE : View.GONE);
        findViewById(R.id.notifications).setOnClickListener(new NotificationsClick(this));
        findViewById(R.id.widget).setOnClickListener(new WidgetClick(this));


        ComponentName deviceBoot = new ComponentName(this, BootUpReceiver.class);
        SwitchMaterial switchDeviceBoot = findViewById(R.id.switchDeviceBoot);
        // The switch starts from device_boot, and a missing key counts as enabled.
        // DeviceBootSwitchListener gets the BootUpReceiver component so the switch can act on that
        // receiver.
        switchDeviceBoot.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("device_boot", true));
        switchDeviceBoot.setOnCheckedChangeListener(new DeviceBootSwitchListener(this, deviceBoot));
        // Tapping anywhere on the row is forwarded to the switch through
        // ProtectionSwitchForwardClick.
        findViewById(R.id.deviceBoot).setOnClickListener(new ProtectionSwitchForwardClick(this, switchDeviceBoot));

        flagImage = findViewById(R.id.mFlag);
        languageName = findViewById(R.id.mLanguageName);

        findViewById(R.id.language).setOnClickListener(new LanguageRowClick(this));

        // Shown only for installs not from a store. Because isUpdateBlocked always returns false,
        // the store check alone decides.
        findViewById(R.id.appUpdateArea).setVisibility(!CommonUtils.isInstalledFromStore(this) && !Settings.isUpdateBlocked(this) ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.mVersion)).setText(String.format(getString(R.string.app_version), "4.0.1 (4003)"));

        // Created after the button exists but before any tap can reach AppUpdateClick, which works
        // with this activity.
        appUpdater = new UpdateChecker(this);
        findViewById(R.id.mButtonAppUpdate).setOnClickListener(new AppUpdateClick(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that failed before appUpdater was set. Setting
        // cancelled marks this checker cancelled, and cancelAll drops its queued requests tagged
        // tag_updater.
        if (appUpdater != null) {
            appUpdater.cancelled = true;
            UpdateChecker.getRequestQueue(appUpdater.context).cancelAll("tag_updater");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The language name is shown in that language itself and capitalised, for example "de"
        // becomes "Deutsch".
        languageName.setText(CommonUtils.capitalize(new Locale(localeHelper.language).getDisplayName(new Locale(localeHelper.language))));

        // Codes not listed here, English included, fall through to the USA flag. The switch also
        // covers "it" and "fr", which the selector list does not contain.
        switch (localeHelper.language) {
            case "de":
                flagImage.setImageResource(R.drawable.vector_flag_germany);
                break;
            case "ru":
                flagImage.setImageResource(R.drawable.vector_flag_russia);
                break;
            case "es":
                flagImage.setImageResource(R.drawable.vector_flag_spain);
                break;
            case "fa":
                flagImage.setImageResource(R.drawable.vector_flag_iran);
                break;
            case "it":
                flagImage.setImageResource(R.drawable.vector_flag_italy);
                break;
            case "hu":
                flagImage.setImageResource(R.drawable.vector_flag_hungary);
                break;
            case "sk":
                flagImage.setImageResource(R.drawable.vector_flag_slovakia);
                break;
            case "sv":
                flagImage.setImageResource(R.drawable.vector_flag_sweden);
                break;
            case "fr":
                flagImage.setImageResource(R.drawable.vector_flag_france);
                break;
            default:
                flagImage.setImageResource(R.drawable.vector_flag_usa);
        }
    }
}
