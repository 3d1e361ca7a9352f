/*
 * Stand-in for the old Android support library's VelocityTrackerCompat (not served by any registry here).
 * Only the members that the served SlidingUpPanelLayout 3.4.0 calls; each hands on to the platform.
 */
package android.support.v4.view;

import android.view.VelocityTracker;

public final class VelocityTrackerCompat {
    private VelocityTrackerCompat() {
    }

    public static float getXVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getXVelocity(pointerId);
    }

    public static float getYVelocity(VelocityTracker tracker, int pointerId) {
        return tracker.getYVelocity(pointerId);
    }
}
