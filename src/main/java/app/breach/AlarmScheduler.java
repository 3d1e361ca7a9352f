/*
 * Schedules the signature update broadcast with AlarmManager. scheduleUpdate picks the first
 * listed hour later than the current hour, or else the first listed hour tomorrow. It adds a
 * random minute and sets a wake-up alarm for a broadcast whose action is the package name plus
 * "_signature_update", swallowing any failure. unregisterUpdateReceiver drops the receiver held in
 * signatureReceiver.
 */
package app.breach;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * AlarmScheduler is responsible for setting alarms,
 * which trigger signature updates.
 */
public class AlarmScheduler extends Callbacks {
    /**
     * Application context, so the scheduler holds no reference to the activity or service that
     * created it.
     */
    public final Context context;
    public final Random random = new Random();

    // Listeners
    public BroadcastReceiver signatureReceiver;
    public BroadcastReceiver updateReceiver;

    // Constants
    public static final int[] REMINDER_HOURS = new int[]{6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22};

    // Constructor
    public AlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Schedule a signature update process at the
     * next of the given hours, else tomorrow at
     * the first one.
     */
    public final void scheduleUpdate(ArrayList<Integer> hours) {
        // Any exception is caught below and leaves no alarm set, including an empty hours list
        // failing at hours.get(0).
        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar updateTime = Calendar.getInstance();
            updateTime.setTimeInMillis(System.currentTimeMillis());
            int hourNow = updateTime.get(Calendar.HOUR_OF_DAY);

            boolean todayFound = false;
            // The list is read in order, so it must be ascending for this to find the next hour.
            // The comparison is strict: with hours 6, 12, 18, at 12:30 the pick is 18, and at
            // 19:05 no hour matches.
            for (int hour : hours) {
                if (hourNow < hour) {
                    updateTime.set(Calendar.HOUR_OF_DAY, hour);
                    todayFound = true;
                    break;
                }
            }

            if (!todayFound) {
                // In the example above, 19:05 moves the alarm to tomorrow at 6.
                updateTime.add(Calendar.DATE, 1);
                updateTime.set(Calendar.HOUR_OF_DAY, hours.get(0));
            }

            // Randomize minutes
            Calendar timescope = Calendar.getInstance();
            // Only the date and hour are taken from updateTime. The minute is random in 0 to 59
            // and the seconds are zeroed, so runs land anywhere within that hour.
            timescope.set(updateTime.get(Calendar.YEAR), updateTime.get(Calendar.MONTH), updateTime.get(Calendar.DATE), updateTime.get(Calendar.HOUR_OF_DAY), new Random().nextInt(60), 0);

            Intent intent = new Intent(context.getPackageName() + "_signature_update");
            // Request code 0 and the same action yield the same PendingIntent on every call, so a
            // new call replaces the earlier alarm instead of adding one.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On M and later this variant still fires while the device is in Doze idle.
                alarmMgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timescope.getTimeInMillis(), pIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, timescope.getTimeInMillis(), pIntent);
            }
        } catch (Exception unused) {}
    }

    /**
     * Remove signature update receiver if previously set
     */
    public void unregisterUpdateReceiver() {
        try {
            context.unregisterReceiver(signatureReceiver);
        } catch (IllegalArgumentException ignore) {}
        // Cleared whether or not the receiver was registered; the IllegalArgumentException thrown
        // for an unregistered receiver is ignored above.
        signatureReceiver = null;
    }
}
