/*
 * Callback for signature checks. An update is reported by notification. When showErrors is set,
 * start and no-update outcomes are also reported by toast. If the check returns live-time data and
 * real-time protection is on, a background live-time broadcast is sent.
 */
package app.service.receiver;

import android.content.Context;
import android.content.Intent;

import app.breach.Callbacks;
import app.breach.ToastHelper;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.service.BackgroundService;

public class SignatureUpdateCallback implements Callbacks.StatusCallback {

    //<editor-fold desc="Variables">
    public final Context context;
    public final boolean showErrors;
    //</editor-fold>

    public SignatureUpdateCallback(Context context, boolean showErrors) {
        this.context = context;
        this.showErrors = showErrors;
    }

    @Override
    public void onStarted() {
        // On start, shows the error_update string when showErrors is true, and does nothing else.
        if (showErrors)
            ToastHelper.showToast(context, context.getString(R.string.error_update));
    }

    @Override
    public void onCompleted(String type, boolean updated, boolean hasLiveTime) {
        if (updated) {
            BackgroundService.showSignatureUpdate(context, type);
        } else if (showErrors) {
            ToastHelper.showToast(context, context.getString(R.string.no_dd_live_signature_update));
        }
        // This check does not depend on updated, so live-time data is forwarded even when no
        // signatures changed.
        if (hasLiveTime && Settings.isRealTimeEnabled(context))
            context.sendBroadcast(new Intent("com.renneza.antispy.live_time").putExtra("check-background", true));
    }

}
