/*
 * Routes every touch on its view into Home's gesture detector.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.renneza.antispy.activity.Home;

public class HomeTouchListener implements View.OnTouchListener {

    public final Home home;

    public HomeTouchListener(Home home) {
        this.home = home;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        home.gestureDetector.onTouchEvent(event);
        // Returning true consumes every event, ACTION_DOWN included, so the view keeps receiving
        // the rest of each gesture.
        return true;
    }
}
