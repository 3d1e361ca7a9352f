/*
 * Records the panel's latest slide offset. While the filter area is visible, it keeps the panel
 * out of the anchored state and hides the filter area once the panel collapses.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivityAllowedApps;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class AllowedAppsPanelListener implements SlidingUpPanelLayout.PanelSlideListener {
    /**
     * Last offset from onPanelSlide, starting at 0; onPanelStateChanged reads it to decide where
     * an anchored panel goes.
     */
    public float slideOffset;
    public final ActivityAllowedApps apps;

    public AllowedAppsPanelListener(ActivityAllowedApps instance) {
        apps = instance;
        slideOffset = 0.0f;
    }

    public void onPanelSlide(View panel, float slideOffset) {
        this.slideOffset = slideOffset;
    }

    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (apps.findViewById(R.id.filterArea).getVisibility() == View.VISIBLE) {
            if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                // An anchored panel goes to expanded only at an offset of exactly 1.0; any smaller
                // value, such as 0.5, collapses it.
                if (slideOffset == 1.0f) {
                    apps.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else {
                    apps.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                apps.findViewById(R.id.filterArea).setVisibility(View.GONE);
            }
        }
    }
}
