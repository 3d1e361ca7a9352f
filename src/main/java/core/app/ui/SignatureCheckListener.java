package core.app.ui;

import android.view.View;

import app.breach.Callbacks;
import app.breach.ToastHelper;
import com.renneza.antispy.R;
import com.renneza.antispy.Settings;

/** Ends a manual signature check: button and progress back, result toast, version and date shown. */
public class SignatureCheckListener implements Callbacks.StatusCallback {
    public final Settings settings;

    public SignatureCheckListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onStarted() {
        settings.findViewById(R.id.mButtonSignature).setEnabled(true);
        settings.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        ToastHelper.showToast(settings, settings.getString(R.string.try_again_later));
    }

    @Override
    public void onCompleted(String database, boolean success, boolean newSignatures) {
        settings.findViewById(R.id.mButtonSignature).setEnabled(true);
        settings.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
        ToastHelper.showToast(settings, success ? String.format(settings.getString(R.string.successfull_update), database)
                : settings.getString(R.string.no_dd_live_signature_update));
        settings.signatureText.setText(String.format(settings.getString(R.string.database_version), database));
        Settings.showSignatureDate(settings, Settings.isAutomaticSignaturesEnabled(settings));
    }
}
