package lib.app.core.screens.settings;

import android.widget.CompoundButton;

import app.activity.Billing;

public class StealthSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Billing protection;

    public StealthSwitchListener(Billing protection) {
        this.protection = protection;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (protection.proEnabled) {
            protection.prefs.putBoolean("stealth_mode", isChecked);
        }
    }
}
