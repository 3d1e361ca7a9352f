/*
 * Runs a data-breach check for licensed users. The check uses either the single address passed in
 * the intent's "mail" extra or the observed address list stored in preferences. Results arrive
 * through a cloud API callback. A failure with code 1 re-broadcasts the check after a random
 * delay, at most twice, tracked in retryCount; any other failure resets the counter and refreshes
 * the breach screen by local broadcast. Each breach result also refreshes that screen and posts a
 * notification. Unlicensed users and empty address lists only reset the counter.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.activity.Billing;
import app.signature.remote.CloudApi;
import app.breach.Callbacks;
import app.ui.level.SensitivityLevel;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivitySecurity;
import com.renneza.antispy.activity.screen.ScreenSecurityBreaches;
import com.renneza.antispy.service.BackgroundService;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class DataBreachReceiver extends BroadcastReceiver {

    //<editor-fold desc="Variables">
    public final BackgroundService backgroundService;
    /**
     * Lives as long as this receiver instance, so it counts code-1 failures across separate
     * broadcasts.
     */
    public int retryCount = 0;
    //</editor-fold>

    public DataBreachReceiver(BackgroundService service) {
        backgroundService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Billing.isLicensed(context)) {
            ArrayList<String> mailArray = new ArrayList<>();
            String mail = intent.getStringExtra("mail");
            if (mail != null) {
                mailArray.add(mail);
            } else {
                // Replaces the list wholesale; an empty stored list leads to the else branch
                // below, which resets retryCount.
                mailArray = backgroundService.preferences.getStringList("observed_mails");
            }

            if (!mailArray.isEmpty()) {
                CloudApi.checkBreachedAccount(context, mailArray, 0, true, new Callbacks.Closable() {
                    @Override
                    public void onFailure(int errorCode) {
                        // With retryCount at 0 or 1 a new check broadcast is posted, so at most
                        // two retries follow the first failure; a third failure falls through and
                        // resets the count. The delay is nextInt(15) minutes, i.e. 0 to 14, so a
                        // retry can fire almost at once.
                        if (errorCode == 1 && retryCount < 2) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    backgroundService.sendBroadcast(new Intent("com.renneza.antispy.check_data_breach"));
                                }
                            }, TimeUnit.MINUTES.toMillis(backgroundService.random.nextInt(15)));
                            // Incremented right after posting and before the delayed broadcast
                            // fires, so the next failure sees the updated count.
                            retryCount++;
                        } else {
                            retryCount = 0;
                            backgroundService.localBroadcastManager.sendBroadcast(new Intent("com.renneza.antispy.update_data_breach_screen"));
                        }
                    }

                    @Override
                    public void onBreachResult(String mail, boolean breached, int breaches) {
                        // A clean result leaves retryCount unchanged; only a breached one resets
                        // it.
                        if (breached) retryCount = 0;
                        backgroundService.localBroadcastManager.sendBroadcast(new Intent("com.renneza.antispy.update_data_breach_screen"));
                        // Show warning notification
                        final NotificationCompat.Builder channel = BackgroundService.buildChannelNotification(backgroundService, "data_breach", "Data Breach", SensitivityLevel.MAX);
                        channel.setContentTitle(String.format(backgroundService.getString(R.string.breach_detected), mail));
                        channel.setContentText(String.format(backgroundService.getString(R.string.breaches_found), String.valueOf(breaches)));

                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(String.format(backgroundService.getString(R.string.breaches_found), String.valueOf(breaches)));
                        channel.setStyle(style);

                        channel.setColor(ContextCompat.getColor(
                                backgroundService,
                                R.color.accentRed
                        ));
                        channel.setContentIntent(BackgroundService.createActivityIntent(backgroundService, ActivitySecurity.class));
                        // Using the address hash as the id means a repeat result for the same
                        // address replaces its earlier notification.
                        backgroundService.notificationManager.notify(mail.hashCode(), channel.build());
                    }
                });
                // Scheduled as soon as the asynchronous check starts, not after its callback runs.
                ScreenSecurityBreaches.scheduleBreachCheck(context);
            } else {
                retryCount = 0;
            }
        } else {
            retryCount = 0;
        }
    }

}
