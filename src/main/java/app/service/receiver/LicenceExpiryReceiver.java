/*
 * Licence reminder for users without a lifetime subscription. Where settings report the feature as
 * supported, it compares the stored yyyyMMdd expiry date with the current time. Otherwise it
 * re-verifies purchases. In every case it re-arms the expiry alarm at the end.
 */
package app.service.receiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.activity.Billing;
import app.breach.LicenceManager;
import app.ui.level.SensitivityLevel;

import androidx.core.app.NotificationCompat;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.activity.settings.SettingsInApp;
import com.renneza.antispy.service.BackgroundService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Reminds the user that the licence is about to expire.
 *
 * <p>The expiry date is read from SharedPreferences. A notification is shown
 * in hours when less than a day remains, or in days when one or six whole
 * days remain. Afterwards the next check is scheduled.</p>
 */
public class LicenceExpiryReceiver extends BroadcastReceiver {

    //<editor-fold desc="Variables">
    public final BackgroundService backgroundService;
    //</editor-fold>

    public LicenceExpiryReceiver(BackgroundService service) {
        backgroundService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Billing.isLifetimeSubscriber(context)) {
            if (Settings.isSupported(context)) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // Both the empty default and the value "0" mean no expiry date is stored, and both
                // skip the check.
                String expireDate = sharedPreferences.getString("expire_date", "");
                // The parsed date is midnight, local time, at the start of the stored day.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                if (!expireDate.isEmpty() && !expireDate.equals("0")) {
                    try {
                        Date currentDate = new Date();
                        Date expirationDate = dateFormat.parse(expireDate);

                        long diff = expirationDate.getTime() - currentDate.getTime();
                        // toDays truncates toward zero. With 30 hours left this gives 1, so the
                        // day branch runs. With 20 hours left it gives 0, and the hour branch
                        // shows 20. An expiry up to a day in the past also gives 0, but then hours
                        // is 0 or negative and nothing is shown.
                        long remainingDays = TimeUnit.MILLISECONDS.toDays(diff);
                        if (remainingDays == 0) {
                            final long remainingHours = TimeUnit.MILLISECONDS.toHours(diff);
                            if (remainingHours > 0) {
                                showExpiryNotification(context, remainingHours, true);
                            }
                        } else if (remainingDays == 1 || remainingDays == 6) {
                            // Adds one so the partial day counts: 1 day and some hours shows as 2,
                            // and 6 days and some hours shows as 7.
                            remainingDays += 1;
                            showExpiryNotification(context, remainingDays, false);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            } else {
                // When settings report the feature as unsupported, purchases are re-verified
                // instead of showing a reminder.
                Billing.verifyPurchases(context, false, null);
            }
        }
        // Runs outside every branch, including lifetime users and parse failures, so the alarm
        // keeps being scheduled.
        LicenceManager.scheduleExpiryAlarm(context);
    }

    /**
     * The remainingHours flag chooses the title. True uses the fixed hours text and ignores the
     * count; false formats the count into the days text. Every reminder uses id 1002, so a later
     * one replaces an earlier one.
     */
    public final void showExpiryNotification(Context context, long remainingDays, boolean remainingHours) {
        final NotificationCompat.Builder channel = BackgroundService.buildChannelNotification(context, " notify_expire", "Expiring Licence", SensitivityLevel.DEFAULT);
        channel.setContentTitle(remainingHours ? backgroundService.getString(R.string.expires_hours) :
                String.format(backgroundService.getString(R.string.expires_days), String.valueOf(remainingDays)));
        channel.setContentText(context.getString(R.string.press_to_view));
        // With request code 0 and FLAG_UPDATE_CURRENT, repeated reminders share one PendingIntent,
        // and its extras are updated in place.
        channel.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context,
                SettingsInApp.class).putExtra("manageMode", true), PendingIntent.FLAG_UPDATE_CURRENT));
        channel.setGroupSummary(false);

        backgroundService.notificationManager.notify(1002, channel.build());
    }

}
