package shared.app.ui;

import android.view.View;

import com.renneza.antispy.Home;

/** Back arrow of the older Home: closes the details panel. */
public class HomeBackListener implements View.OnClickListener {
    public final Home home;

    public HomeBackListener(Home home) { this.home = home; }

    @Override
    public void onClick(View v) { home.hideDetails(); }
}
