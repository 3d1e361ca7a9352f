/*
 * Flips Monday in the settings screen's live-time schedule, recolours its day button and saves the
 * schedule.
 */
package core.app.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;

import com.renneza.antispy.Settings;

/** Switches Monday in the scan schedule and saves it. */
public class MondayClickListener implements View.OnClickListener {
    public final Settings settings;

    public MondayClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.liveTime.monday = !settings.liveTime.monday;
        // The colour follows the new value, accent when selected and tint when not, so the button
        // and the schedule stay in step.
        settings.mondayButton.setTextColor(ContextCompat.getColor(settings, settings.liveTime.monday ? R.color.colorAccent : R.color.colorTint));
        settings.saveLiveTime();
    }
}
