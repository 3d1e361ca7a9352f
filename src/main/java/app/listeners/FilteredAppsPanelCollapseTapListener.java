/*
 * Collapses the filtered-apps activity's sliding panel on click, reading the layout from the
 * activity each time, so the panel ends collapsed from any state.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityFilteredApps;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class FilteredAppsPanelCollapseTapListener implements android.view.View.OnClickListener {
    public final ActivityFilteredApps apps;

    public FilteredAppsPanelCollapseTapListener(ActivityFilteredApps instance) {
        apps = instance;
    }

    public void onClick(View v) {
        apps.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
}
