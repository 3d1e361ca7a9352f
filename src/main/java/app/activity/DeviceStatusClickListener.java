package app.activity;

import android.view.View;

import com.renneza.antispy.DeviceStatus;

/**
 * Runs when a purchase check ends: stores the licence state in DeviceStatus, updates the screen
 * protector, then calls the next listener if there is one.
 */
public class DeviceStatusClickListener implements View.OnClickListener {
    public final DeviceStatus status;
    public final View.OnClickListener next;

    public DeviceStatusClickListener(DeviceStatus status, View.OnClickListener next) {
        this.status = status;
        this.next = next;
    }

    @Override
    public void onClick(View v) {
        // Reads the licence just stored by the purchase check; v is null when the check calls
        // this.
        status.proVersion = Billing.isLicensed(status);
        status.updateScreenProtector();
        if (next != null) next.onClick(v);
    }
}
