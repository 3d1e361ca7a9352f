/*
 * SwipeGestureListener subclass that adds nothing but a final reference to the Home activity.
 */
package app.listeners;

import com.renneza.antispy.activity.Home;

import app.breach.SwipeGestureListener;

public class HomeContext extends SwipeGestureListener {

    public final Home home;

    public HomeContext(Home home) {
        this.home = home;
    }
}
