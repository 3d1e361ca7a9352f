/*
 * Keeps virus definitions current on a random daily schedule and reacts to app installs and
 * removals, using two receivers registered at runtime. registerUpdates picks six sorted random
 * hours, registers a receiver for the package-named signature update action, and calls createJob
 * to set a wake-up alarm for the next of those hours. Each time that alarm's broadcast arrives,
 * Cloud.loadEntries runs, and createJob sets the next alarm from the same hours whether the load
 * succeeds or fails. registerPackageChanges scans added packages and drops removed ones from the
 * database.
 */
package com.renneza.deepdetective;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.renneza.deepdetective.cloud.Cloud;
import com.renneza.deepdetective.scan.Scan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

public class BroadcastListener extends Listener {
    /**
     * Pool of candidate hours for randomHours(); every entry must be a valid HOUR_OF_DAY value from
     * 0 to 23.
     */
    private static int[] everyHour = new int[]{
            0, 1, 2, 3, 4, 5,
            6, 7, 8, 9, 10, 11,
            12, 13, 14, 15, 16, 17,
            18, 19, 20, 21, 22, 23
    };

    /**
     * Application context, so the receivers and the alarm belong to the app rather than to the
     * component that created this object.
     */
    private Context context;

    /**
     * Each receiver field is null when its receiver isn't registered, and a new registration
     * unregisters the previous one first.
     */
    private BroadcastReceiver receiverSignatureUpdate;
    private BroadcastReceiver receiverPackageChanged;
    private Random generator = new Random();

    public BroadcastListener(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Removes both receivers; an update alarm that is already set stays scheduled.
     */
    public void release() {
        unregisterUpdates();
        unregisterNewPackages();
    }

    /**
     * Draws a fresh set of hours on every call, so registering again changes the schedule.
     */
    public void registerUpdates(CloudResponse cloudListener) {
        registerUpdates(randomHours(), cloudListener);
    }

    /*
     * registerUpdates:
     *
     * Registers a receiver for the signature update broadcast, which is sent by the alarm scheduled in createJob().
     * On receipt it requests the latest virus definitions from Cloud and schedules the next alarm.
     * The alarms fire at random hours of the day, so there needs to be no constant check with Cloud if there are new definitions.
     */
    private void registerUpdates(final ArrayList<Integer> hoursOfDay, CloudResponse cloudListener) {
        if (receiverSignatureUpdate != null) {
            unregisterUpdates();
        }

        receiverSignatureUpdate = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Cloud.loadEntries(context, false, new CloudResponse() {
                    @Override
                    public void onSuccess(String version, boolean changes) {
                        if (cloudListener != null) {
                            cloudListener.onSuccess(version, changes);
                        }

                        // Rescheduling from the same hoursOfDay after both success and error keeps
                        // the alarm chain going with the hours chosen at registration.
                        createJob(hoursOfDay);
                    }

                    @Override
                    public void onError() {
                        if (cloudListener != null) {
                            cloudListener.onError();
                        }

                        createJob(hoursOfDay);
                    }
                });
            }
        };
        // This action string must match the Intent built in createJob, or the alarm would reach no
        // receiver.
        context.registerReceiver(receiverSignatureUpdate, new IntentFilter(context.getPackageName() + "_signature_update"));

        createJob(hoursOfDay);
    }

    /**
     * Rejects repeats until six distinct hours are held, so everyHour needs at least six distinct
     * values for the loop to end.
     */
    private ArrayList<Integer> randomHours() {
        ArrayList<Integer> hours = new ArrayList<>();
        while (hours.size() < 6) {
            int next = everyHour[generator.nextInt(everyHour.length)];
            if (!hours.contains(next)) {
                hours.add(next);
            }
        }
        // createJob needs ascending order: it takes the first hour after the current one and falls
        // back to index 0 as the earliest.
        Collections.sort(hours);
        return hours;
    }

    private void createJob(ArrayList<Integer> hoursOfDay) {
        // Any failure is swallowed, and then no alarm is set; later ones would not be set either,
        // since rescheduling happens only when the alarm fires.
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            Calendar current = Calendar.getInstance();
            current.setTimeInMillis(System.currentTimeMillis());
            int hour = current.get(Calendar.HOUR_OF_DAY);
            boolean set = false;
            // With hours 2, 5, 9, 13, 18, 22: at 14:xx the first larger hour is 18, so the alarm
            // is today at 18; at 22:xx none is larger, so it is tomorrow at 2.
            for (int hourOfDay : hoursOfDay) {
                if (hour < hourOfDay) {
                    current.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    set = true;
                    break;
                }
            }
            if (!set) {
                current.add(Calendar.DAY_OF_MONTH, 1);
                current.set(Calendar.HOUR_OF_DAY, hoursOfDay.get(0));
            }

            Calendar next = Calendar.getInstance();
            // Only the date and hour are copied; the minute is random from 0 to 59 and the seconds
            // are zero, which spreads requests across the hour.
            next.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH), current.get(Calendar.HOUR_OF_DAY), new Random().nextInt(60), 0);
            // Same request code and action every time, so the new alarm replaces any earlier one
            // for this PendingIntent instead of adding another.
            PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, new Intent(context.getPackageName() + "_signature_update"), 0);

            // From Android M, setAndAllowWhileIdle lets the alarm fire during Doze; below that,
            // plain set is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), broadcast);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), broadcast);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered;
     * that is ignored and the field is left as it was.
     */
    public void unregisterUpdates() {
        try {
            context.unregisterReceiver(receiverSignatureUpdate);
            receiverSignatureUpdate = null;
        } catch (IllegalArgumentException ignored) {
        }
    }

    /*
     * registerPackageChanges:
     *
     * This method registers a Broadcast Listener to listen to the following Broadcast:
     * - ACTION_PACKAGE_ADDED
     * - ACTION_PACKAGE_REMOVED
     *
     * If a new Application / Package is detected the method will start the Deep Detective Scan.
     * If a Package is removed (and not being replaced) it is removed from the database.
     */
    public void registerPackageChanges(final PackageChanged listener) {
        if (receiverPackageChanged != null) {
            unregisterNewPackages();
        }
        receiverPackageChanged = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getData() != null) {
                    String action = intent.getAction();
                    // Package broadcasts carry a package: URI, so the scheme-specific part is the
                    // bare package name.
                    String packageName = intent.getData().getEncodedSchemeSpecificPart();
                    if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                        Scan.app(context, packageName, true, listener);
                    } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                        // EXTRA_REPLACING is true when the removal is part of an update, so only
                        // real uninstalls leave the database and reach the listener.
                        if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                            DeepDetective.getInstance().database().removeUserApp(packageName);
                            if (listener != null) {
                                listener.packageRemoved(packageName);
                            }
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Without the package data scheme, the filter would not match these broadcasts, which
        // carry a package URI.
        intentFilter.addDataScheme("package");
        context.registerReceiver(receiverPackageChanged, intentFilter);
    }

    private void unregisterNewPackages() {
        try {
            context.unregisterReceiver(receiverPackageChanged);
            receiverPackageChanged = null;
        } catch (IllegalArgumentException ignored) {
        }
    }
}
