package lib.app.core.screens.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import app.breach.ToastHelper;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsGeneral;

/**
 * The widget is the service's ongoing notification, so its row opens the settings of the
 * notification channel "widget" (the application details before API 26).
 */
public class WidgetClick implements View.OnClickListener {
    public final SettingsGeneral general;

    public WidgetClick(SettingsGeneral general) {
        this.general = general;
    }

    @Override
    public void onClick(View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                general.startActivity(new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).putExtra(Settings.EXTRA_APP_PACKAGE, general.getPackageName()).putExtra(Settings.EXTRA_CHANNEL_ID, general.getPackageName() + "_widget"));
            } else {
                general.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + general.getPackageName())));
            }
        } catch (Exception e) {
            ToastHelper.showToast(general, general.getString(R.string.error_occurred));
        }
    }
}
