package app.listeners;

import com.renneza.antispy.activity.Home;

import app.breach.SwipeGestureListener;

/**
 * Swipe gesture listener that keeps a reference to the Home screen.
 */
public class HomeSwipeListener extends SwipeGestureListener {

    public final Home home;

    public HomeSwipeListener(Home home) {
        this.home = home;
    }
}
