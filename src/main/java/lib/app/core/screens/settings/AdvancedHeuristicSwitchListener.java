package lib.app.core.screens.settings;

import android.widget.CompoundButton;

import com.renneza.antispy.activity.settings.SettingsProtection;

public class AdvancedHeuristicSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsProtection protection;

    public AdvancedHeuristicSwitchListener(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (protection.proEnabled) {
            protection.prefs.putBoolean("advanced_heuristik", isChecked);
        }
    }
}
