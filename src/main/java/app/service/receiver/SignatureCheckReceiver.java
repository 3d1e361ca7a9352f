/*
 * On any broadcast, shows a checking toast and starts a cloud signature check. The
 * SignatureUpdateCallback is built with errors shown, so the outcome is reported by toast or by
 * update notification.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.signature.remote.CloudApi;
import app.breach.ToastHelper;

import com.renneza.antispy.R;
import com.renneza.antispy.service.BackgroundService;

public class SignatureCheckReceiver extends BroadcastReceiver {

    //<editor-fold desc="Variables">
    public final BackgroundService backgroundService;
    //</editor-fold>

    public SignatureCheckReceiver(BackgroundService service) {
        backgroundService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The toast uses the service as its context, while the check uses the broadcast's context.
        ToastHelper.showToast(backgroundService, backgroundService.getString(R.string.checking_signatures) + "...");
        CloudApi.checkSignatures(context, true, new SignatureUpdateCallback(context, true));
    }

}
