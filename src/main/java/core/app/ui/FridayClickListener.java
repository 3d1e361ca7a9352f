/*
 * Flips Friday in the settings screen's live-time schedule, recolours its day button and saves the
 * schedule.
 */
package core.app.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;

import com.renneza.antispy.Settings;

/** Switches Friday in the scan schedule and saves it. */
public class FridayClickListener implements View.OnClickListener {
    public final Settings settings;

    public FridayClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.liveTime.friday = !settings.liveTime.friday;
        // The colour is read from the new value, accent for a selected day and tint for an
        // unselected one, so the button matches the schedule.
        settings.fridayButton.setTextColor(ContextCompat.getColor(settings, settings.liveTime.friday ? R.color.colorAccent : R.color.colorTint));
        settings.saveLiveTime();
    }
}
