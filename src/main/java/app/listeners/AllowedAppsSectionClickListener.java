/*
 * Binds one app and its row view holder to the adapter, so that a click hands all three to the
 * adapter's static toggleAllowed. The references are fixed at construction, so each row needs its
 * own listener instance.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityAllowedApps;

public class AllowedAppsSectionClickListener implements android.view.View.OnClickListener {
    public final ActivityAllowedApps.AppsAdapter adapter;
    public final ActivityAllowedApps.AppsAdapter.AppViewHolder holder;
    public final ActivityAllowedApps.AppInfo app;

    public AllowedAppsSectionClickListener(ActivityAllowedApps.AppsAdapter adapter, ActivityAllowedApps.AppInfo app, ActivityAllowedApps.AppsAdapter.AppViewHolder holder) {
        this.adapter = adapter;
        this.app = app;
        this.holder = holder;
    }

    public void onClick(View v) {
        ActivityAllowedApps.AppsAdapter.toggleAllowed(adapter, app, holder);
    }
}
