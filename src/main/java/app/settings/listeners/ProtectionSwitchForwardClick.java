package app.settings.listeners;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

public class ProtectionSwitchForwardClick implements View.OnClickListener {

    /* ... Field Declarations ... */
    public final CompoundButton switchView;

    /* ... Constructor ... */
    public ProtectionSwitchForwardClick(Activity p, CompoundButton s) {
        this.switchView = s;
    }

    /* ... Method Overrides ... */
    @Override
    public void onClick(View v) {
        switchView.performClick();
    }
}
