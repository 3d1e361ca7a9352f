package core.app.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;

import com.renneza.antispy.Settings;

/** Switches Thursday in the scan schedule and saves it. */
public class ThursdayClickListener implements View.OnClickListener {
    public final Settings settings;

    public ThursdayClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.liveTime.thursday = !settings.liveTime.thursday;
        settings.thursdayButton.setTextColor(ContextCompat.getColor(settings, settings.liveTime.thursday ? R.color.colorAccent : R.color.colorTint));
        settings.saveLiveTime();
    }
}
