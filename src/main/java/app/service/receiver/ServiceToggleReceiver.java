/*
 * Starts or stops the service's monitoring and overlay according to the boolean "start" extra. It
 * first re-reads the camera-usage and screen-protector settings, so the service acts on current
 * values.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.service.BackgroundService;

public class ServiceToggleReceiver extends BroadcastReceiver {

    public final BackgroundService backgroundService;

    public ServiceToggleReceiver(BackgroundService service) {
        backgroundService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        backgroundService.cameraEnabled = Settings.isCameraUsageEnabled(context);
        backgroundService.screenProtectorEnabled = Settings.isScreenProtectorEnabled(context);
        // A missing extra counts as false, so the broadcast stops monitoring.
        if (intent.getBooleanExtra("start", false)) {
            backgroundService.startMonitoring();
            // The overlay is skipped when the app's own package is in the allowed set that
            // AllowedAppsReceiver loads.
            if (!backgroundService.screenProtectorAllowedApps.contains(context.getPackageName())) {
                backgroundService.showOverlay();
            }
        } else {
            // Passes false here, whereas the screen-off path in ScreenStateReceiver passes true.
            backgroundService.stopMonitor(false);
            backgroundService.hideOverlay();
        }
    }

}
