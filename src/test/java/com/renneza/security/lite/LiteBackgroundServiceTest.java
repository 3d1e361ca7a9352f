/*
 * Starts the lite BackgroundService directly and expects it in the foreground under notification
 * id 1000. It sends the "live_time" broadcast twice, first plain and then with "manual-scan" set
 * to true. After the first it pumps for about 2 s (40 × 50 ms); it then polls for up to 10 s (200
 * × 50 ms) until the statistics log holds the text of scan_start_manually.
 */
package com.renneza.security.lite;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.renneza.security.lite.utility.Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older lite service copy (not registered in the manifest), started directly. */
@RunWith(RobolectricTestRunner.class)
public class LiteBackgroundServiceTest {

    /**
     * Searches each day's logfile entries and returns true at the first whose event equals the
     * given text.
     */
    private static boolean logged(Application app, String event) {
        for (Statistics.Statistic day : Statistics.getAllStatistics(app))
            for (Statistics.Logfile entry : day.logfile)
                if (event.equals(entry.getEvent())) return true;
        return false;
    }

    @Test
    public void timerTriggerWithAutoScanOffDoesNotBlockALaterManualScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().get();
        assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());

        // Unlicensed, so automatic scanning is off: the timer trigger is dropped.
        app.sendBroadcast(new Intent("com.renneza.antispy.live_time"));
        // The sleep gives the service's other threads time to run, and idling the main looper then
        // runs whatever they posted to it.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.sendBroadcast(new Intent("com.renneza.antispy.live_time").putExtra("manual-scan", true));
        String started = app.getString(R.string.scan_start_manually);
        // The loop stops as soon as the entry appears.
        for (int i = 0; i < 200 && !logged(app, started); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(logged(app, started));
    }
}
