/*
 * Click handler that forwards every click on its view to the Home activity's openDetails.
 */
package app.listeners;

import android.view.View;

import com.renneza.antispy.activity.Home;

public class HomeActionClickListener implements View.OnClickListener {

    public final Home home;

    public HomeActionClickListener(Home home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        home.openDetails();
    }
}
