/*
 * Runnable that puts the authentication screen into the red PIN state with no message, then
 * redraws the PIN through the activity's static refreshPin.
 */
package app.listeners;

import com.renneza.antispy.activity.ActivityAuthentication;

public class AlertAuthTask implements Runnable {

    public final ActivityAuthentication activity;

    public AlertAuthTask(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setState(true, ActivityAuthentication.PinState.RED, null);

        ActivityAuthentication.refreshPin(this.activity);
    }
}
