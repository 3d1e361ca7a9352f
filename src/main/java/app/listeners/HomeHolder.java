/*
 * Wraps a Home activity as a Callbacks.Startable; it only holds the reference.
 */
package app.listeners;

import com.renneza.antispy.activity.Home;

import app.breach.Callbacks;

public final class HomeHolder implements Callbacks.Startable {
    public final Home home;

    public HomeHolder(Home instance) {
        home = instance;
    }
}
