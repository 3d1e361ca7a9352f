package lib.app.core.screens.settings;

import android.widget.CompoundButton;

import com.renneza.antispy.activity.settings.SettingsProtection;

public class RealTimeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsProtection protection;

    public RealTimeSwitchListener(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (protection.proEnabled) {
            protection.prefs.putBoolean("real_time", isChecked);
        }
    }
}
