/*
 * Toggles Wednesday in the scan schedule on click, recolours the button and persists the schedule
 * through saveSettings.
 */
package app.settings.listeners;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsScan;

public class WednesdayClickListener implements View.OnClickListener {
    public final SettingsScan scan;

    public WednesdayClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.schedule.wednesday = !scan.schedule.wednesday;
        // Accent for a scheduled Wednesday, tint for an unscheduled one.
        scan.wednesdayButton.setTextColor(ContextCompat.getColor(scan, scan.schedule.wednesday ? R.color.colorAccent : R.color.colorTint));
        scan.saveSettings();
    }
}
