/*
 * With pro enabled, opens a time picker seeded with the stored schedule time and the 24-hour
 * setting; the picked time updates the shown text and the schedule, then the settings are saved.
 */
package app.settings.listeners;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsScan;

public class ScanTimeClickListener implements View.OnClickListener {
    public final SettingsScan scan;

    public ScanTimeClickListener(SettingsScan scan) {
        this.scan = scan;
    }

    @Override
    public void onClick(View view) {
        // Without pro the click does nothing.
        if (scan.proEnabled) {
            TimePickerDialog dialog = new TimePickerDialog(scan, R.style.AppTheme_Settings_TimePickerDialog, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    scan.updateTimeText(hour, minute);
                    scan.schedule.hour = hour;
                    scan.schedule.minute = minute;
                    // Saved only after both hour and minute are assigned, so the save carries the
                    // whole new time.
                    scan.saveSettings();
                }
            }, scan.schedule.hour, scan.schedule.minute, scan.is24Hour);
            dialog.show();
        }
    }
}
