package core.app.ui;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;

import com.renneza.antispy.Settings;

/** Switches Sunday in the scan schedule and saves it. */
public class SundayClickListener implements View.OnClickListener {
    public final Settings settings;

    public SundayClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.liveTime.sunday = !settings.liveTime.sunday;
        settings.sundayButton.setTextColor(ContextCompat.getColor(settings, settings.liveTime.sunday ? R.color.colorAccent : R.color.colorTint));
        settings.saveLiveTime();
    }
}
