package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.CommonUtils;

import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.service.BackgroundService;

/**
 * Reacts to the screen turning on or off.
 *
 * <p>When the screen turns on, the receiver reloads the camera-usage and
 * screen-protector settings, hides the overlay if the screen protector was
 * switched off, calls {@code startMonitoring()} and updates the widget when
 * {@code isNightMode} changed. When the screen turns off, it calls
 * {@code stopMonitor(true)}.</p>
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    //<editor-fold desc="Variables">
    public final BackgroundService backgroundService;
    /**
     * The last isNightMode result seen, set at construction, so the widget updates only when it
     * actually changes.
     */
    public boolean wasSecure;
    //</editor-fold>

    public ScreenStateReceiver(BackgroundService service) {
        backgroundService = service;
        wasSecure = CommonUtils.isNightMode(backgroundService);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            backgroundService.cameraEnabled = Settings.isCameraUsageEnabled(context);

            // Hide the overlay only when the protector went from on to off. Switching it on does
            // not show the overlay here.
            boolean oldScreenProtector = backgroundService.screenProtectorEnabled;
            backgroundService.screenProtectorEnabled = Settings.isScreenProtectorEnabled(context);
            if (oldScreenProtector && !backgroundService.screenProtectorEnabled) {
                backgroundService.hideOverlay();
            }

            backgroundService.startMonitoring();

            boolean isSecure = CommonUtils.isNightMode(context);
            if (wasSecure != isSecure) {
                wasSecure = isSecure;
                backgroundService.updateWidget(true);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // Screen off passes true to stopMonitor, while the toggle receiver passes false. Other
            // actions are ignored.
            backgroundService.stopMonitor(true);
        }
    }

}
