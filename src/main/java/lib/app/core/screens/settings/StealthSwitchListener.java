package lib.app.core.screens.settings;

import android.widget.CompoundButton;

import com.renneza.antispy.activity.settings.SettingsProtection;

public class StealthSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsProtection protection;

    public StealthSwitchListener(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (protection.proEnabled) {
            protection.prefs.putBoolean("stealth_mode", isChecked);
        }
    }
}
