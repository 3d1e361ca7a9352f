package core.app.ui;

import android.widget.CompoundButton;

import com.renneza.antispy.Settings;

/** Stores advanced heuristics (pro only). */
public class AdvancedHeuristicCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Settings settings;

    public AdvancedHeuristicCheckedChangeListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (settings.proEnabled) settings.prefs.putBoolean("advanced_heuristik", isChecked);
    }
}
