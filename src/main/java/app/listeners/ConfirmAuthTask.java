/*
 * Runnable that ends the authentication activity successfully; it sets RESULT_OK with an empty
 * intent before finish, so the calling activity receives that result.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;

import com.renneza.antispy.activity.ActivityAuthentication;

public class ConfirmAuthTask implements Runnable {

    public final ActivityAuthentication activity;

    public ConfirmAuthTask(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.setResult(Activity.RESULT_OK, new Intent());
        this.activity.finish();
    }
}
