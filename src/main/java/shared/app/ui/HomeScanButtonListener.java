package shared.app.ui;

import android.view.View;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.Home;

/** Main button of the older Home: fixes the next finding, cancels a running scan or starts one. */
public class HomeScanButtonListener implements View.OnClickListener {
    public final Home home;

    public HomeScanButtonListener(Home home) { this.home = home; }

    @Override
    public void onClick(View v) {
        if (home.isShowingDetails) {
            if (DeviceStatus.instance.hasNoResults()) return;
            home.statusAdapter.processNext();
        } else if (home.isScanning) {
            home.confirmCancelScan();
        } else {
            home.startManualScan();
        }
    }
}
