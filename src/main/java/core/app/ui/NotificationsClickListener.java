/*
 * Opens the system notification settings for this app from the settings screen, falling back to an
 * error toast.
 */
package core.app.ui;

import android.view.View;
import android.content.Intent;

import app.breach.ToastHelper;
import com.renneza.antispy.R;

import com.renneza.antispy.Settings;

/** Opens the system notification settings of the app. */
public class NotificationsClickListener implements View.OnClickListener {
    public final Settings settings;

    public NotificationsClickListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        try {
            // The platform Settings class is written out in full because the imported app Settings
            // class takes the short name. The intent may not resolve on some devices, and that
            // case is caught below.
            settings.startActivity(new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, settings.getPackageName()));
        } catch (Exception e) {
            ToastHelper.showToast(settings, settings.getString(R.string.error_occurred));
        }
    }
}
