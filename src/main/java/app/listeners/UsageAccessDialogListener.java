package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityAllowedApps;

import app.breach.ToastHelper;

public class UsageAccessDialogListener implements DialogInterface.OnClickListener {
    public final ActivityAllowedApps.AppsAdapter filter;

    public UsageAccessDialogListener(ActivityAllowedApps.AppsAdapter adapter) {
        filter = adapter;
    }

    /**
     * Any failure to open the usage access settings, such as no activity handling the action,
     * becomes an error toast.
     */
    public void onClick(DialogInterface p1, int p2) {
        try {
            filter.context.startActivity(new Intent("android.settings.USAGE_ACCESS_SETTINGS"));
        } catch (Exception e) {
            ToastHelper.showToast(filter.context, filter.context.getString(R.string.error_occurred));
        }
    }
}
