/*
 * Runnable that switches the authentication screen to the red PIN state with no message and
 * redraws the PIN; it makes the same two calls as AlertAuthTask.
 */
package app.listeners;

import com.renneza.antispy.activity.ActivityAuthentication;

public class RedAuthTask implements Runnable {

    public final ActivityAuthentication activity;

    public RedAuthTask(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.setState(true, ActivityAuthentication.PinState.RED, null);

        ActivityAuthentication.refreshPin(this.activity);
    }
}
