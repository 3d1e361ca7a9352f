package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsInApp;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class InAppCollapseClickF implements View.OnClickListener {

    /* ... Field Declarations ... */
    public final SettingsInApp app;

    /* ... Constructor ... */
    public InAppCollapseClickF(SettingsInApp a) {
        this.app = a;
    }

    /* ... Method Overrides ... */
    @Override
    public void onClick(View v) {
        app.resetFields();
        app.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }
}
