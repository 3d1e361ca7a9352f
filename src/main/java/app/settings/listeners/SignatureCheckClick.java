/*
 * Starts a manual signature check from the protection screen. It disables the check button, logs a
 * statistic, shows a checking toast and the progress view, then calls CloudApi.checkSignatures
 * with a SignatureUpdateCallback.
 */
package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsProtection;

import app.breach.ToastHelper;
import app.signature.remote.CloudApi;
import app.util.CommonUtils;

public class SignatureCheckClick implements View.OnClickListener {

    public final SettingsProtection protection;

    public SignatureCheckClick(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onClick(View v) {
        // The button stays disabled until either method of SignatureUpdateCallback enables it
        // again, so no second check can be started from it meanwhile.
        protection.findViewById(R.id.mButtonSignature).setEnabled(false);
        CommonUtils.recordStatistic(protection, protection.getString(R.string.logfile_check_manually));
        ToastHelper.showToast(protection, protection.getString(R.string.checking_signatures) + "...");
        protection.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        CloudApi.checkSignatures(protection, true, new SignatureUpdateCallback(protection));
    }
}
