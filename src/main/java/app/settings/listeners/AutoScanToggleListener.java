/*
 * Handles the automatic-scan switch by storing its state under "automatic_scan", showing the time
 * area only while it is on, and saving settings when it is switched on.
 */
package app.settings.listeners;

import android.view.View;
import android.widget.CompoundButton;

import com.renneza.antispy.activity.settings.SettingsScan;

public class AutoScanToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsScan scan;

    public AutoScanToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without pro, flips of the switch are ignored, so nothing is stored or shown.
        if (scan.proEnabled) {
            scan.prefs.putBoolean("automatic_scan", isChecked);
            scan.timeArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isChecked) scan.saveSettings();
        }
    }
}
