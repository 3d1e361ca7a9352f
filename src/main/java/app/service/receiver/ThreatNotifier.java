/*
 * Handles threat matches from package monitoring, and all reporting runs inside a
 * purchase-verification callback. The callback checks the real-time setting and asks DeviceStatus
 * whether the match should be reported. If both allow it, it stores the match, refreshes the open
 * Home screen and posts a notification. The notification's importance, title and colour depend on
 * whether the match is malware, suspicious or a plain warning.
 */
package app.service.receiver;

import android.app.Notification;
import android.media.RingtoneManager;

import app.activity.Billing;
import app.threat.match.ThreatMatch;
import app.breach.Callbacks;
import app.ui.level.SensitivityLevel;
import app.util.CommonUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.Home;
import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.service.BackgroundService;

public class ThreatNotifier implements Callbacks.PackageListener {
    public final BackgroundService service;

    public ThreatNotifier(BackgroundService service) {
        this.service = service;
    }

    @Override
    public void onThreatDetected(ThreatMatch threatMatch) {
        // Everything below waits on this callback; the argument v is not read, so the same steps
        // run whatever the verification passes in.
        Billing.verifyPurchases(service, true, v -> {
            boolean realTimeProtectionEnabled = Settings.isRealTimeEnabled(service);
            if (!realTimeProtectionEnabled) return;

            // shouldReport is checked before addDetection, so a match is stored only when it is
            // reported.
            if (!DeviceStatus.instance.shouldReport(threatMatch)) return;

            DeviceStatus.instance.addDetection(threatMatch);
            refreshHome();

            // Show warning notification
            final NotificationCompat.Builder channel = BackgroundService.buildChannelNotification(service, "real_time_protection", "Real-Time Protection",
                    !threatMatch.isMalware() && !threatMatch.isSuspicious() ? SensitivityLevel.DEFAULT : SensitivityLevel.MAX);
            // When both flags are set, malware takes precedence over suspicious; the app label
            // fills the title's format slot.
            channel.setContentTitle(String.format(
                    service.getString(threatMatch.isMalware() ? R.string.detected_threat :
                            threatMatch.isSuspicious() ? R.string.detected_suspicious :
                                    R.string.detected_warning), CommonUtils.getAppLabel(service, threatMatch.getPackageName())));
            channel.setContentText(service.getString(R.string.press_to_view));
            channel.setColor(ContextCompat.getColor(
                    service,
                    threatMatch.isMalware() ? R.color.accentRed : (
                            threatMatch.isSuspicious() ? R.color.accentRedLight : R.color.accentOrange
                    )
            ));
            channel.setContentIntent(BackgroundService.createActivityIntent(service, Home.class));
            channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

            channel.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            // The package-name hash is the id, so a new match for the same app replaces its
            // earlier notification.
            service.notificationManager.notify(threatMatch.getPackageName().hashCode(), channel.build());
        });
    }

    /**
     * Refreshes the Home activity held in the service's homeActivity reference, if there is one.
     * Any exception, such as the reference returning null between calls, is swallowed, so posting
     * the notification still goes ahead.
     */
    public final void refreshHome() {
        try {
            if (service.homeActivity.get() != null) {
                service.homeActivity.get().refreshDetailsList();
                service.homeActivity.get().updateStatusCounts();
                Home home = service.homeActivity.get();
                // The scan button mode is left unchanged while the details view is open.
                if (!home.detailsOpen)
                    home.scanButton
                            .setMode(DeviceStatus.instance.getButtonState());
            }
        } catch (Exception ignored) {
        }
    }

}
