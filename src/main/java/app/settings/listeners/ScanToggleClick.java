package app.settings.listeners;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsScan;

public class ScanToggleClick implements View.OnClickListener {

    /* ... Field Declarations ... */
    public final SettingsScan scan;

    /* ... Constructor ... */
    public ScanToggleClick(SettingsScan s) {
        this.scan = s;
    }

    /* ... Method Overrides ... */
    @Override
    public void onClick(View v) {
        scan.schedule.saturday = !scan.schedule.saturday;
        scan.saturdayButton.setTextColor(ContextCompat.getColor(scan, scan.schedule.saturday ? R.color.colorAccent : R.color.colorTint));
        scan.saveSettings();
    }
}
