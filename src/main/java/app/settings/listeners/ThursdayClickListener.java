/*
 * Toggles Thursday in the scan schedule on click, colours the button to match and saves the
 * settings immediately.
 */
package app.settings.listeners;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsScan;

public class ThursdayClickListener implements View.OnClickListener {
    public final SettingsScan scan;

    public ThursdayClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.schedule.thursday = !scan.schedule.thursday;
        // Accent means Thursday is scheduled; tint means it is not.
        scan.thursdayButton.setTextColor(ContextCompat.getColor(scan, scan.schedule.thursday ? R.color.colorAccent : R.color.colorTint));
        scan.saveSettings();
    }
}
