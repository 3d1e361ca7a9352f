/*
 * Toggles Tuesday in the scan schedule on click, recolours the button to the new state and saves
 * the settings.
 */
package app.settings.listeners;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsScan;

public class TuesdayClickListener implements View.OnClickListener {
    public final SettingsScan scan;

    public TuesdayClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.schedule.tuesday = !scan.schedule.tuesday;
        // colorAccent when Tuesday is scheduled, colorTint otherwise.
        scan.tuesdayButton.setTextColor(ContextCompat.getColor(scan, scan.schedule.tuesday ? R.color.colorAccent : R.color.colorTint));
        scan.saveSettings();
    }
}
