package com.renneza.antispy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.renneza.antispy.service.BackgroundService;

/**
 * Starts the background service after boot while the device boot setting (default on) is set.
 */
public class BootUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcast actions are ignored. A missing device_boot value counts as on, so the
        // service also starts if the setting was never stored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("device_boot", true)) {
            // From Android 8 on, a service started this way must call startForeground soon after
            // starting.
            ContextCompat.startForegroundService(context, new Intent(context, BackgroundService.class));
        }
    }
}
