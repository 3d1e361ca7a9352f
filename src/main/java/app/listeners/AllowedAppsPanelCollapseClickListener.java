/*
 * Collapses the activity's sliding panel on click, whatever state the panel is in; the layout is
 * read from the activity at each click.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityAllowedApps;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class AllowedAppsPanelCollapseClickListener implements android.view.View.OnClickListener {
    public final ActivityAllowedApps apps;

    public AllowedAppsPanelCollapseClickListener(ActivityAllowedApps instance) {
        apps = instance;
    }

    public void onClick(View v) {
        apps.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
}
