package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsProtection;

public class EmptyProtectionClick implements View.OnClickListener {

    // [Empty Click Listener]

    /* ... Constructor ... */
    public EmptyProtectionClick(SettingsProtection p) {

        // [Do Nothing]

    }

    /* ... Method Overrides ... */
    @Override
    public void onClick(View v) {

        // [Do Nothing]

    }
}
