/*
 * Click handler that starts ActivitySecurity from the Home activity and replaces the default
 * transition with the close-in and close-out animations.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.ActivitySecurity;
import com.renneza.antispy.activity.Home;

public class OpenSecurityClickListener implements View.OnClickListener {

    public final Home home;

    public OpenSecurityClickListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View view) {
        home.startActivity(new Intent(home, ActivitySecurity.class));
        // overridePendingTransition must come right after startActivity to affect this launch.
        home.overridePendingTransition(R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
    }
}
