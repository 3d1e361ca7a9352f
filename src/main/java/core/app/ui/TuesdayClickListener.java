package core.app.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;

import com.renneza.antispy.Settings;

/** Switches Tuesday in the scan schedule and saves it. */
public class TuesdayClickListener implements View.OnClickListener {
    public final Settings settings;

    public TuesdayClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.liveTime.tuesday = !settings.liveTime.tuesday;
        settings.tuesdayButton.setTextColor(ContextCompat.getColor(settings, settings.liveTime.tuesday ? R.color.colorAccent : R.color.colorTint));
        settings.saveLiveTime();
    }
}
