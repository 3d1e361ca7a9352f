/*
 * Flips Saturday in the settings screen's live-time schedule, recolours its day button and saves
 * the schedule.
 */
package core.app.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;

import com.renneza.antispy.Settings;

/** Switches Saturday in the scan schedule and saves it. */
public class SaturdayClickListener implements View.OnClickListener {
    public final Settings settings;

    public SaturdayClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.liveTime.saturday = !settings.liveTime.saturday;
        // The new value sets the colour, accent for a chosen day and tint otherwise, before
        // saveLiveTime stores the change.
        settings.saturdayButton.setTextColor(ContextCompat.getColor(settings, settings.liveTime.saturday ? R.color.colorAccent : R.color.colorTint));
        settings.saveLiveTime();
    }
}
