/*
 * Positive-button handler of the cancel-subscription hint that turns the hint off for later
 * purchases and then launches the billing flow for the chosen SKU.
 */
package app.settings.listeners;

import android.content.DialogInterface;

import com.android.billingclient.api.SkuDetails;

public class CancelSubscriptionListener implements DialogInterface.OnClickListener {
    public final SkuDetailsHandler handler;
    public final SkuDetails details;

    public CancelSubscriptionListener(SkuDetailsHandler handler, SkuDetails details) {
        this.handler = handler;
        this.details = details;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cleared before billing starts so that confirmPurchase skips the dialog on the next
        // purchase.
        handler.activity.prefs.putBoolean("hint_cancel_sub", false);
        handler.activity.launchBillingFlow(details);
    }
}
