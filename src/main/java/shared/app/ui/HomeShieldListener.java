package shared.app.ui;

import android.view.View;

import com.renneza.antispy.Home;

/** Shield of the older Home: starts a manual scan while idle with the details closed. */
public class HomeShieldListener implements View.OnClickListener {
    public final Home home;

    public HomeShieldListener(Home home) { this.home = home; }

    @Override
    public void onClick(View v) {
        if (home.isShowingDetails || home.isScanning) return;
        home.startManualScan();
    }
}
