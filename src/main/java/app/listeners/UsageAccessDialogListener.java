/*
 * When any dialog button is pressed, opens the system usage access settings through the adapter's
 * context; the button index is ignored.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityAllowedApps;

import app.breach.ToastHelper;

public class UsageAccessDialogListener implements DialogInterface.OnClickListener {
    public final ActivityAllowedApps.AppsAdapter adapter;

    public UsageAccessDialogListener(ActivityAllowedApps.AppsAdapter adapter) {
        this.adapter = adapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        // If the settings screen cannot be started, for instance when no activity handles the
        // action, an error toast is shown instead of the exception escaping.
        try {
            adapter.context.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
        } catch (Exception e) {
            ToastHelper.showToast(adapter.context, adapter.context.getString(R.string.error_occurred));
        }
    }
}
