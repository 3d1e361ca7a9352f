package shared.app.ui;

import android.view.View;

import com.renneza.antispy.Home;

/** Warning and threat icons of the older Home: open the details panel. */
public class HomeStatusListener implements View.OnClickListener {
    public final Home home;

    public HomeStatusListener(Home home) { this.home = home; }

    @Override
    public void onClick(View v) { home.showDetails(); }
}
