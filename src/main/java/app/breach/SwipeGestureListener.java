/*
 * Turns a fling's start and end points into an angle and then a direction. A leftward fling clicks
 * the home screen's security layout and consumes the event, while other directions return false.
 */
package app.breach;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renneza.antispy.activity.Home;

import app.listeners.HomeContext;

/**
 * Detects a swipe to the left and clicks the host's view for it.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Direction enumeration used by {@link SwipeGestureListener}.
     */
    public enum SwipeDirection {
        up,
        down,
        left,
        right;

        /**
         * Each range includes only its lower bound, so 45 counts as up; angles from 135 to below
         * 225 fall through to left.
         */
        public static SwipeDirection fromAngle(double angle) {
            if (inRange(angle, 45, 135)) {
                return SwipeDirection.up;
            } else if (inRange(angle, 0, 45) || inRange(angle, 315, 360)) {
                return SwipeDirection.right;
            } else if (inRange(angle, 225, 315)) {
                return SwipeDirection.down;
            } else {
                return SwipeDirection.left;
            }
        }

        private static boolean inRange(double angle, float init, float end) {
            return (angle >= init) && (angle < end);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without a start event there is no direction to compute.
        if (e1 == null) return false;
        float x1 = e1.getX();
        float y1 = e1.getY();
        float x2 = e2.getX();
        float y2 = e2.getY();

        double angle = getAngle(x1, y1, x2, y2);
        SwipeDirection direction = SwipeDirection.fromAngle(angle);

        if (direction == SwipeDirection.left) {
            home().securityLayout.performClick();
            return true;
        }
        return false;
    }

    // Angle of the swipe in degrees, in the range [0, 360).
    private static double getAngle(float x1, float y1, float x2, float y2) {

        // The y difference is flipped because screen y grows downward. The added pi and 180
        // degrees total 360, which the modulo removes, so a straight left fling gives 540 % 360 =
        // 180.
        double rad = Math.atan2(y1 - y2, x2 - x1) + Math.PI;
        return (rad * 180 / Math.PI + 180) % 360;
    }

    private Home home() {
        return ((HomeContext) this).home;
    }
}
