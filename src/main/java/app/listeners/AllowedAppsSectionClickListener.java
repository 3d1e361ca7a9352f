package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityAllowedApps;

public class AllowedAppsSectionClickListener implements android.view.View.OnClickListener {
    public final ActivityAllowedApps.AppsAdapter filter;
    public final ActivityAllowedApps.AppsAdapter.AppViewHolder item;
    public final ActivityAllowedApps.AppInfo section;

    public AllowedAppsSectionClickListener(ActivityAllowedApps.AppsAdapter adapter, ActivityAllowedApps.AppInfo sectionApp, ActivityAllowedApps.AppsAdapter.AppViewHolder view) {
        filter = adapter;
        section = sectionApp;
        item = view;
    }

    /**
     * Adapter, app and row holder are fixed at construction, so a row bound to another app needs a
     * new listener.
     */
    public void onClick(View v) {
        ActivityAllowedApps.AppsAdapter.toggleAllowed(filter, section, item);
    }
}
