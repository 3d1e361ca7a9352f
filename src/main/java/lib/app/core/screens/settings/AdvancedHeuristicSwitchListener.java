package lib.app.core.screens.settings;

import android.widget.CompoundButton;

import app.activity.Billing;

public class AdvancedHeuristicSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final Billing protection;

    public AdvancedHeuristicSwitchListener(Billing protection) {
        this.protection = protection;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (protection.proEnabled) {
            protection.prefs.putBoolean("advanced_heuristik", isChecked);
        }
    }
}
