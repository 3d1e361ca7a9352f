package lib.app.core.screens.settings;

import android.widget.CompoundButton;

import app.activity.Billing;

public class RealTimeSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Billing protection;

    public RealTimeSwitchListener(Billing protection) {
        this.protection = protection;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (protection.proEnabled) {
            protection.prefs.putBoolean("real_time", isChecked);
        }
    }
}
