package core.app.ui;

import android.view.View;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.renneza.antispy.Settings;

/** Picks the time of the scheduled scan and saves it. */
public class TimeClickListener implements View.OnClickListener {
    public final Settings settings;

    public TimeClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        new TimePickerDialog(settings, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                settings.formatTime(hour, minute);
                settings.liveTime.hour = hour;
                settings.liveTime.minute = minute;
                settings.saveLiveTime();
            }
        }, settings.liveTime.hour, settings.liveTime.minute, settings.is24Hour).show();
    }
}
