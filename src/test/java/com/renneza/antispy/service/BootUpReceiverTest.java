/*
 * Checks that BootUpReceiver starts BackgroundService after ACTION_BOOT_COMPLETED only while the
 * device_boot preference is true.
 */
package com.renneza.antispy.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {
    private Intent bootStartsService(boolean deviceBoot) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes the preference at once, before the broadcast is sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("device_boot", deviceBoot).commit();
        // The started-service list is cleared, so getNextStartedService sees only what this
        // broadcast started, or null.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceOnlyWithDeviceBootOn() {
        assertEquals(BackgroundService.class.getName(), bootStartsService(true).getComponent().getClassName());
        // With the preference false, no service is started and the result is null.
        assertNull(bootStartsService(false));
    }
}
