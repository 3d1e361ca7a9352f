/*
 * Reacts to the settings screen's automatic-scan switch by storing its state, showing or hiding
 * the schedule area and saving the schedule.
 */
package core.app.ui;

import android.widget.CompoundButton;
import android.view.View;

import com.renneza.antispy.Settings;

/** Stores the automatic scan (pro only), shows its schedule and sets the alarm. */
public class AutomaticScanCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Settings settings;

    public AutomaticScanCheckedChangeListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // For users without pro, nothing is stored and the schedule area stays as it was, even
        // though the switch itself has already changed.
        if (settings.proEnabled) {
            settings.prefs.putBoolean("automatic_scan", isChecked);
            settings.timeArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isChecked) settings.saveLiveTime();
        }
    }
}
