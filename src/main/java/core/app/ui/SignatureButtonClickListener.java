package core.app.ui;

import android.view.View;

import com.renneza.antispy.Settings;

/** Starts a manual signature check. */
public class SignatureButtonClickListener implements View.OnClickListener {
    public final Settings settings;

    public SignatureButtonClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        Settings.checkSignaturesManually(settings);
    }
}
