/*
 * Click listener whose click does nothing, and whose constructor takes the protection screen
 * without keeping it.
 */
package app.settings.listeners;

import android.view.View;

import com.renneza.antispy.activity.settings.SettingsProtection;

public class EmptyProtectionClick implements View.OnClickListener {

    public EmptyProtectionClick(SettingsProtection protection) {
    }

    @Override
    public void onClick(View v) {
    }
}
