/*
 * Clears the entry fields and opens the sliding panel on each click.
 */
package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsInApp;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class PanelToggleListener implements View.OnClickListener {
    public final SettingsInApp app;

    public PanelToggleListener(SettingsInApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View view) {
        app.resetFields();
        // Collapsing first makes the expand request a real state change even when the panel is
        // already expanded, since the same state is not applied twice.
        app.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        app.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }
}
