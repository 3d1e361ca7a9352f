/*
 * Toggles Friday in the scan schedule when its button is clicked, recolours the button and saves
 * the settings at once.
 */
package app.settings.listeners;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsScan;

public class FridayClickListener implements View.OnClickListener {
    public final SettingsScan scan;

    public FridayClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.schedule.friday = !scan.schedule.friday;
        // Accent marks a scheduled day and tint an unscheduled one.
        scan.fridayButton.setTextColor(ContextCompat.getColor(scan, scan.schedule.friday ? R.color.colorAccent : R.color.colorTint));
        scan.saveSettings();
    }
}
