/*
 * Runnable that puts the authentication screen in the normal PIN state with the re-enter prompt;
 * unlike EnterPinTask it does not call refreshPin afterwards.
 */
package app.listeners;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityAuthentication;

public class ShowPinReenterTask implements Runnable {

    public final ActivityAuthentication activity;

    public ShowPinReenterTask(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setState(true, ActivityAuthentication.PinState.NORMAL, activity.getString(R.string.auth_pin_reenter));
    }
}
