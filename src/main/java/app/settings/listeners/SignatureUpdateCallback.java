/*
 * Receives the result of a signature check for the protection screen. Both callbacks enable the
 * check button again and hide the progress view. onStarted then only shows a try-again toast,
 * while onCompleted reports success or no update and refreshes the database version text.
 */
package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.activity.settings.SettingsProtection;

import app.breach.Callbacks;
import app.breach.ToastHelper;

public class SignatureUpdateCallback implements Callbacks.StatusCallback {

    public final SettingsProtection protection;

    public SignatureUpdateCallback(SettingsProtection protection) {
        this.protection = protection;
    }

    @Override
    public void onStarted() {
        // Restores the button and progress view just as onCompleted does, but leaves the signature
        // text unchanged.
        protection.findViewById(R.id.mButtonSignature).setEnabled(true);
        protection.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        ToastHelper.showToast(protection, protection.getString(R.string.try_again_later));
    }

    @Override
    public void onCompleted(final String database, boolean success, boolean newSignatures) {
        protection.findViewById(R.id.mButtonSignature).setEnabled(true);
        protection.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        ToastHelper.showToast(protection, success ? String.format(protection.getString(R.string.successfull_update), database)
                : protection.getString(R.string.no_dd_live_signature_update));
        // The version text is set even when success is false, using the database value passed in;
        // updateSignatureText then runs with the stored automatic-updates setting.
        protection.signatureText.setText(String.format(protection.getString(R.string.database_version), database));
        protection.updateSignatureText(Settings.isAutomaticSignaturesEnabled(protection));
    }
}
