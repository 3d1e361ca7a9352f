/*
 * Reloads the service's set of screen-protector allowed apps from preferences on every broadcast.
 * When the intent asks for a forced reload, it also sends the current foreground package to the
 * monitor's listener again, so the listener sees the current app without waiting for the next app
 * change.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.foreground.ForegroundMonitor;

import com.renneza.antispy.service.BackgroundService;

public class AllowedAppsReceiver extends BroadcastReceiver {

    //<editor-fold desc="Variables">
    public final BackgroundService backgroundService;
    //</editor-fold>

    public AllowedAppsReceiver(BackgroundService service) {
        backgroundService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This runs before the forceReload check, so every broadcast refreshes the set, even
        // without the extra.
        backgroundService.screenProtectorAllowedApps = backgroundService.preferences.getStringSet("screen_protector_allowed_apps");
        if (intent.getBooleanExtra("forceReload", false)) {
            // When there is no monitor, or its executor is null, only the set is refreshed.
            if (backgroundService.monitor != null && backgroundService.monitor.executor != null) {
                ForegroundMonitor monitor = backgroundService.monitor;
                String pkg = monitor.queryForegroundPackage();
                // equals is called on the result, so queryForegroundPackage must not return null
                // here; the string "null" stands for no package. lastPackage is updated before
                // notifying, which keeps the monitor's record in step with what the listener was
                // told.
                if (monitor.listener != null && !pkg.equals("null")) {
                    monitor.lastPackage = pkg;
                    monitor.notifyListener(monitor.listener, pkg);
                }
            }
        }
    }

}
