/*
 * After authentication, picks the next screen from the caller's int extra "activity", starts it
 * with auth_key set to 0, and finishes the authentication activity.
 */
package app.listeners;

import android.content.Intent;

import com.renneza.antispy.activity.ActivityAuthentication;
import com.renneza.antispy.activity.ActivityLogs;
import com.renneza.antispy.activity.Home;
import com.renneza.antispy.activity.settings.SettingsInApp;

public class RouteAuthTask implements Runnable {

    public final ActivityAuthentication activity;

    public RouteAuthTask(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent;
        // 1 opens ActivityLogs, 2 opens SettingsInApp carrying manageMode (default false); any
        // other value, including a missing extra read as 0, opens Home.
        if (activity.getIntent().getIntExtra("activity", 0) == 1) {
            intent = new Intent(this.activity, ActivityLogs.class);
        } else if (activity.getIntent().getIntExtra("activity", 0) == 2) {
            intent = new Intent(this.activity, SettingsInApp.class).putExtra("manageMode", this.activity.getIntent().getBooleanExtra("manageMode", false));
        } else {
            intent = new Intent(this.activity, Home.class);
        }

        intent.putExtra("auth_key", 0);
        this.activity.startActivity(intent);
        // Finishing removes the authentication screen from the back stack, so Back from the target
        // does not return to it.
        this.activity.finish();
    }
}
