/*
 * Runnable that returns the authentication screen to the normal PIN state with the enter-PIN
 * prompt, then redraws the PIN through the activity's static refreshPin.
 */
package app.listeners;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityAuthentication;

public class EnterPinTask implements Runnable {

    public final ActivityAuthentication activity;

    public EnterPinTask(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setState(true, ActivityAuthentication.PinState.NORMAL, activity.getString(R.string.auth_pin_enter));

        ActivityAuthentication.refreshPin(this.activity);
    }
}
