package app.settings.listeners;

import android.content.Intent;
import android.widget.CompoundButton;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsProtection;
import com.renneza.antispy.service.FirebaseService;

import app.util.CommonUtils;

public class SignatureUpdateSwitchListener implements CompoundButton.OnCheckedChangeListener {

    /* ... Field Declarations ... */
    public final SettingsProtection protection;

    /* ... Constructor ... */
    public SignatureUpdateSwitchListener(SettingsProtection p) {
        this.protection = p;
    }

    /* ... Method Overrides ... */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        protection.updateSignatureText(isChecked);

        // [Firebase Logic]
        FirebaseService.setSignatureUpdateSubscription(isChecked);

        // [Preference Store Logic]
        protection.prefs.putBoolean("automatic_signatures", isChecked);

        protection.broadcastManager.sendBroadcast(new Intent("com.renneza.antispy.auto_update"));

        CommonUtils.recordStatistic(protection, protection.getString(
                isChecked ? R.string.logfile_signature_enabled : R.string.logfile_signature_disabled
        ));
    }
}
