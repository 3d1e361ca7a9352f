/*
 * Runnable that closes the authentication activity with RESULT_OK and an empty intent; the result
 * is set before finish so the caller receives it.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;

import com.renneza.antispy.activity.ActivityAuthentication;

public class FinishAuthTask implements Runnable {

    public final ActivityAuthentication activity;

    public FinishAuthTask(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
