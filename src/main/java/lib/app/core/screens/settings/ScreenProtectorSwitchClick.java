package lib.app.core.screens.settings;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import app.util.CommonUtils;

import com.renneza.antispy.activity.settings.SettingsProtection;

/**
 * Screen protector switch. Without overlay permission the switch goes back off and the permission
 * screen opens (request 110, whose result replays this click); otherwise the state is stored and
 * the service's app checker is told.
 */
public class ScreenProtectorSwitchClick implements View.OnClickListener {
    public final SettingsProtection protection;

    public ScreenProtectorSwitchClick(SettingsProtection protection, LinearLayout whitelistedAppsArea) {
        this.protection = protection;
    }

    @Override
    public void onClick(View v) {
        boolean checked = protection.screenProtectorSwitch.isChecked();
        if (checked && !CommonUtils.canDrawOverlays(protection)) {
            protection.screenProtectorSwitch.setChecked(false);
            protection.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + protection.getPackageName())), 110);
            return;
        }
        protection.prefs.putBoolean("screen_protector", checked);
        protection.broadcastManager.sendBroadcast(new Intent("com.renneza.antispy.start_app_checker").putExtra("start", checked));
    }
}
