/*
 * Flips the Sunday flag of the scan schedule on click, recolours the Sunday button to match
 * (accent when set, tint when cleared) and saves the settings.
 */
package app.settings.listeners;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsScan;

public class ScanToggleListener implements View.OnClickListener {
    public final SettingsScan scan;

    public ScanToggleListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.schedule.sunday = !scan.schedule.sunday;
        scan.sundayButton.setTextColor(ContextCompat.getColor(scan, (scan.schedule.sunday ? R.color.colorAccent : R.color.colorTint)));
        scan.saveSettings();
    }
}
