/*
 * Handles the automatic signature update switch. It refreshes the screen's signature text, changes
 * the Firebase signature-update subscription and stores the choice under automatic_signatures. It
 * then sends an auto_update intent and records a statistic line.
 */
package app.settings.listeners;

import android.content.Intent;
import android.widget.CompoundButton;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsProtection;
import com.renneza.antispy.service.FirebaseService;

import app.util.CommonUtils;

public class SignatureUpdateSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsProtection protection;

    public SignatureUpdateSwitchListener(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        protection.updateSignatureText(isChecked);

        FirebaseService.setSignatureUpdateSubscription(isChecked);

        // The preference is written before the broadcast, so the new value is already stored when
        // the intent goes out.
        protection.prefs.putBoolean("automatic_signatures", isChecked);

        protection.broadcastManager.sendBroadcast(new Intent("com.renneza.antispy.auto_update"));

        CommonUtils.recordStatistic(protection, protection.getString(
                isChecked ? R.string.logfile_signature_enabled : R.string.logfile_signature_disabled
        ));
    }
}
