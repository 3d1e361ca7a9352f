/*
 * Leaves the authentication screen on click by calling exitAuthentication on the activity given at
 * construction; the clicked view is not used.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.ActivityAuthentication;

public class AuthenticationHideClickListener implements android.view.View.OnClickListener {
    public final ActivityAuthentication authentication;

    public AuthenticationHideClickListener(ActivityAuthentication instance) {
        authentication = instance;
    }

    public void onClick(View v) {
        authentication.exitAuthentication();
    }
}
