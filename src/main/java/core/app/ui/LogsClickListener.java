/*
 * Starts the log screen from the settings screen through its own startWithTransition helper.
 */
package core.app.ui;

import android.view.View;
import android.content.Intent;

import com.renneza.antispy.Logs;

import com.renneza.antispy.Settings;

/** Opens the scan log of this settings generation. */
public class LogsClickListener implements View.OnClickListener {
    public final Settings settings;

    public LogsClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.startWithTransition(true, new Intent(settings, Logs.class));
    }
}
