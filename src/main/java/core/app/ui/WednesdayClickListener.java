package core.app.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;

import com.renneza.antispy.Settings;

/** Switches Wednesday in the scan schedule and saves it. */
public class WednesdayClickListener implements View.OnClickListener {
    public final Settings settings;

    public WednesdayClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.liveTime.wednesday = !settings.liveTime.wednesday;
        settings.wednesdayButton.setTextColor(ContextCompat.getColor(settings, settings.liveTime.wednesday ? R.color.colorAccent : R.color.colorTint));
        settings.saveLiveTime();
    }
}
