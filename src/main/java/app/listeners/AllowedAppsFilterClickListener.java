/*
 * On click, passes the stored activity and false to the static
 * ActivityAllowedApps.setActionBarToggles; the activity reference is fixed at construction.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityAllowedApps;

public class AllowedAppsFilterClickListener implements android.view.View.OnClickListener {
    public final ActivityAllowedApps apps;

    public AllowedAppsFilterClickListener(ActivityAllowedApps instance) {
        apps = instance;
    }

    public void onClick(View v) {
        ActivityAllowedApps.setActionBarToggles(apps, false);
    }
}
