/*
 * Finds the foreground app on API 21 and later by scanning usage events from the last hour. It
 * keeps the package of the last MOVE_TO_FOREGROUND event it sees.
 */
package app.foreground.provider;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

/**
 * UsageStats for Android L and later
 */
public class UsageStatsProvider implements ForegroundProvider {

    public UsageStatsManager usageStats;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UsageStatsProvider(Context context) {
        // The service is looked up by its name string. The cast to UsageStatsManager needs API 21,
        // as the annotation marks.
        this.usageStats = (UsageStatsManager) context.getSystemService("usagestats");
    }

    /**
     * Get foreground application
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getForegroundPackage() {
        try {
            // The window ends 50 ms past the current time, so events stamped up to this moment
            // fall inside it.
            long now = System.currentTimeMillis() + 50;
            // Get all events in the last hour
            UsageEvents usageEvents = this.usageStats.queryEvents(now - (1000 * 60 * 60), now);
            // One Event object is refilled by each getNextEvent call rather than a new one being
            // made per event.
            UsageEvents.Event current = new UsageEvents.Event();
            String packageName = null;
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(current);
                // Later matches overwrite earlier ones, so the result is the most recent move to
                // foreground in the window. With no such event in the hour the result is null.
                if (current.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packageName = current.getPackageName();
                }
            }
            return packageName;
        } catch (Exception e) {
            return null;
        }
    }

}
