/*
 * Receives purchase updates from the billing client for the in-app screen. When an OK update
 * carries purchases, each completed one is acknowledged if needed, and its product is mapped to a
 * Billing.Subscription stored in preferences; this also turns off the trial flag and the free_user
 * topic. One dialog then covers the whole batch. An OK update with an empty or null list, or the
 * already-owned code, calls Billing.verifyPurchases instead, and other codes are ignored.
 */
package app.settings.listeners;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsInApp;
import com.renneza.antispy.service.FirebaseService;

import java.util.List;

import app.activity.Billing;
import app.breach.DialogBuilder;

public class PurchaseUpdateListener implements PurchasesUpdatedListener {

    public final SettingsInApp app;


    public PurchaseUpdateListener(SettingsInApp a) {
        this.app = a;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == 0) {
            if (purchases != null && !purchases.isEmpty()) {
                boolean pending = false;
                for (Purchase purchase : purchases) {
                    // The billing library's purchase state 1 means purchased and 2 means pending,
                    // and any other state is skipped.
                    if (purchase.getPurchaseState() == 1) {
                        if (!purchase.isAcknowledged()) {
                            // Acknowledgement reports to the screen's billingListener, and the
                            // purchase is applied below without waiting for that result.
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            app.billingClient.acknowledgePurchase(acknowledgePurchaseParams, app.billingListener);
                        }
                        // Only the first product id of each purchase is checked, and an id
                        // matching none of the four Billing products changes no preference.
                        String sku = purchase.getSkus().get(0);
                        // Each product stores its own Subscription value, and the two calls after
                        // it are the same for all four products.
                        if (sku.equals(Billing.skuLifetime)) {
                            app.prefs.putObject("subscription", Billing.Subscription.Lifetime);
                            app.prefs.putBoolean("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        } else if (sku.equals(Billing.skuYear)) {
                            app.prefs.putObject("subscription", Billing.Subscription.Year);
                            app.prefs.putBoolean("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        } else if (sku.equals(Billing.sku3Month)) {
                            app.prefs.putObject("subscription", Billing.Subscription.Month3);
                            app.prefs.putBoolean("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        } else if (sku.equals(Billing.skuMonth)) {
                            app.prefs.putObject("subscription", Billing.Subscription.Month);
                            app.prefs.putBoolean("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        }
                    } else if (purchase.getPurchaseState() == 2) {
                        pending = true;
                    }
                }
                // One dialog covers the batch, and any pending purchase switches it to the pending
                // texts, so one completed and one pending purchase show the pending dialog.
                final DialogBuilder dialog = new DialogBuilder(app);
                dialog.setTitleRes(pending ? R.string.inApp_pending : R.string.inApp_thankYou);
                dialog.setMessageRes(pending ? R.string.dialog_inapp_desc_pending : R.string.inApp_applyChanges);
                dialog.setPositiveButtonRes(android.R.string.ok, null);
                dialog.show();
            } else {
                // An OK result with no purchases falls back to Billing.verifyPurchases instead of
                // showing a dialog.
                Billing.verifyPurchases(app, true, null);
            }
        } else if (responseCode == 7) {
            // 7 is the billing library's item-already-owned code, and it is rechecked with the
            // same call as an empty OK result.
            Billing.verifyPurchases(app, true, null);
        }
    }

}
