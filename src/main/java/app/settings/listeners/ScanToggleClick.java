/*
 * Toggles the Saturday flag of the scan schedule and colours the Saturday button with the accent
 * colour when on and the tint colour when off. It then saves the settings.
 */
package app.settings.listeners;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsScan;

public class ScanToggleClick implements View.OnClickListener {

    public final SettingsScan scan;

    public ScanToggleClick(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.schedule.saturday = !scan.schedule.saturday;
        scan.saturdayButton.setTextColor(ContextCompat.getColor(scan, scan.schedule.saturday ? R.color.colorAccent : R.color.colorTint));
        // Settings are saved on every click, so each toggle persists without a separate save step.
        scan.saveSettings();
    }
}
