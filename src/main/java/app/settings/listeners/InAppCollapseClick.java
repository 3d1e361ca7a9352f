/*
 * Collapse action for the in-app screen's sliding panel. It first clears the screen's fields
 * through resetFields, then sets the panel to collapsed.
 */
package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsInApp;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class InAppCollapseClick implements View.OnClickListener {

    public final SettingsInApp app;

    public InAppCollapseClick(SettingsInApp app) {
        this.app = app;
    }

    @Override
    public void onClick(View v) {
        app.resetFields();
        app.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
}
