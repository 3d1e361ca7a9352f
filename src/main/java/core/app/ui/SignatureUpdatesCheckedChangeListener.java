package core.app.ui;

import android.widget.CompoundButton;
import android.content.Intent;

import com.renneza.antispy.service.FirebaseService;

import com.renneza.antispy.Settings;

/** Stores automatic signature updates, (un)subscribes the update topic and tells the service. */
public class SignatureUpdatesCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final Settings settings;

    public SignatureUpdatesCheckedChangeListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Settings.showSignatureDate(settings, isChecked);
        FirebaseService.setSignatureUpdateSubscription(isChecked);
        settings.prefs.putBoolean("automatic_signatures", isChecked);
        settings.localBroadcastManager.sendBroadcast(new Intent("com.renneza.antispy.auto_update"));
    }
}
