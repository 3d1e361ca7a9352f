/*
 * Forwards a click to the given switch through performClick, so the switch reacts as if tapped.
 * The activity argument is not kept.
 */
package app.settings.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

public class ProtectionSwitchForwardClick implements View.OnClickListener {

    public final CompoundButton switchView;

    public ProtectionSwitchForwardClick(Activity activity, CompoundButton switchView) {
        this.switchView = switchView;
    }

    @Override
    public void onClick(View v) {
        switchView.performClick();
    }
}
