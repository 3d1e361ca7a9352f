package core.app.ui;

import android.view.View;

import com.renneza.antispy.Settings;

/** Row tap: toggles automatic signature updates. */
public class SignatureUpdatesClickListener implements View.OnClickListener {
    public final Settings settings;

    public SignatureUpdatesClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        settings.signatureUpdatesSwitch.toggle();
    }
}
