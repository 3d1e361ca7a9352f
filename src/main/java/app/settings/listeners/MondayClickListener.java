/*
 * Flips whether scheduled scans run on Monday, shows the new state by the button's text colour and
 * persists it through saveSettings.
 */
package app.settings.listeners;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsScan;

public class MondayClickListener implements View.OnClickListener {
    public final SettingsScan scan;

    public MondayClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View v) {
        scan.schedule.monday = !scan.schedule.monday;
        // colorAccent when Monday is on, colorTint when it is off.
        scan.mondayButton.setTextColor(ContextCompat.getColor(scan, scan.schedule.monday ? R.color.colorAccent : R.color.colorTint));
        scan.saveSettings();
    }
}
