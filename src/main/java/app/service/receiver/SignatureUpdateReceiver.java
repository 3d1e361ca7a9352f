/*
 * Turns automatic signature updates on or off for the service's package monitor. When enabled and
 * not yet started, it picks six distinct reminder hours at random. It then registers a new
 * BreachListReceiver for those hours on a package-specific action and schedules updates for them.
 * The service's started flag keeps this setup from running twice. When disabled, it unregisters
 * the receiver and clears the flag, so a later enable runs the setup again.
 */
package app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.breach.AlarmScheduler;
import app.breach.BreachListReceiver;
import app.breach.Callbacks;

import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.service.BackgroundService;

import java.util.ArrayList;
import java.util.Collections;

public class SignatureUpdateReceiver extends BroadcastReceiver {

    public final BackgroundService backgroundService;

    public SignatureUpdateReceiver(BackgroundService service) {
        backgroundService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Settings.isAutomaticSignaturesEnabled(context)) {
            if (!backgroundService.started) {
                // Set before setup, so repeat broadcasts while enabled return without
                // rescheduling.
                backgroundService.started = true;
                AlarmScheduler scheduler = backgroundService.packageMonitor;
                // Its onStarted is empty and it shows no toasts; it only posts update
                // notifications and the live-time broadcast.
                Callbacks.StatusCallback statusCallback = new Callbacks.StatusCallback() {
                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onCompleted(String updatedType, boolean updated, boolean hasLiveTime) {
                        if (updated)
                            BackgroundService.showSignatureUpdate(backgroundService, updatedType);
                        if (hasLiveTime && Settings.isRealTimeEnabled(context))
                            context.sendBroadcast(new Intent("com.renneza.antispy.live_time").putExtra("check-background", true));
                    }
                };
                // Pick six distinct random entries and sort them
                ArrayList<Integer> list = new ArrayList<>();
                // Six distinct values are drawn from AlarmScheduler.REMINDER_HOURS. The loop ends only if
                // REMINDER_HOURS has at least six distinct entries. The values are sorted ascending before
                // scheduling.
                while (list.size() < 6) {
                    // Draws come from the scheduler's own Random, and duplicates are skipped, so
                    // the loop can take more than six rounds.
                    int time = AlarmScheduler.REMINDER_HOURS[scheduler.random.nextInt(AlarmScheduler.REMINDER_HOURS.length)];
                    if (!list.contains(time)) {
                        list.add(time);
                    }
                }
                Collections.sort(list);
                // The old receiver is unregistered before its reference is overwritten.
                if (scheduler.signatureReceiver != null) {
                    scheduler.unregisterUpdateReceiver();
                }
                BreachListReceiver receiver = new BreachListReceiver(scheduler, statusCallback, list);
                scheduler.signatureReceiver = receiver;
                // The action is the package name followed by "_signature_update", so only
                // broadcasts built the same way reach this receiver.
                scheduler.context.registerReceiver(receiver, new IntentFilter(scheduler.context.getPackageName() + "_signature_update"));
                scheduler.scheduleUpdate(list);
            }
        } else {
            // Called even if nothing was registered; clearing started lets the next enabled
            // broadcast repeat the setup.
            backgroundService.packageMonitor.unregisterUpdateReceiver();
            backgroundService.started = false;
        }
    }

}
