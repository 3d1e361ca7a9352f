package app.settings.listeners;

import com.android.billingclient.api.Purchase;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsInApp;
import com.renneza.antispy.service.FirebaseService;

import java.util.List;

import app.activity.Billing;
import app.breach.DialogBuilder;

public class PurchaseUpdateListener implements c.b.a.a.h_2 {

    /* ... Field Declarations ... */
    public final SettingsInApp app;


    /* ... Constructor ... */
    public PurchaseUpdateListener(SettingsInApp a) {
        this.app = a;
    }

    /* ... Method Overrides ... */
    @Override
    public void a(c.b.a.a.g_2 billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.a;
        if (responseCode == 0) {
            if (purchases != null && !purchases.isEmpty()) {
                boolean pending = false;
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == 1) {
                        if (!purchase.isAcknowledged()) {
                            String purchaseToken = purchase.getPurchaseToken();
                            if (purchaseToken == null) {
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            c.b.a.a.a_2 acknowledgePurchaseParams = new c.b.a.a.a_2();
                            acknowledgePurchaseParams.a = purchaseToken;
                            app.billingClient.a(acknowledgePurchaseParams, app.acknowledgeListener);
                        }
                        String sku = purchase.getSku();
                        if (sku.equals(Billing.skuLifetime)) {
                            app.prefs.putObject("subscription", Billing.Subscription.Lifetime);
                            app.prefs.putBoolean2("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        } else if (sku.equals(Billing.skuYear)) {
                            app.prefs.putObject("subscription", Billing.Subscription.Year);
                            app.prefs.putBoolean2("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        } else if (sku.equals(Billing.sku3Month)) {
                            app.prefs.putObject("subscription", Billing.Subscription.Month3);
                            app.prefs.putBoolean2("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        } else if (sku.equals(Billing.skuMonth)) {
                            app.prefs.putObject("subscription", Billing.Subscription.Month);
                            app.prefs.putBoolean2("trial", false);
                            FirebaseService.setTopicSubscription("free_user", false);
                        }
                    } else if (purchase.getPurchaseState() == 2) {
                        pending = true;
                    }
                }
                final DialogBuilder dialog = new DialogBuilder(app);
                dialog.setTitleRes(pending ? R.string.inApp_pending : R.string.inApp_thankYou);
                dialog.setMessageRes(pending ? R.string.dialog_inapp_desc_pending : R.string.inApp_applyChanges);
                dialog.setPositiveButtonRes(android.R.string.ok, null);
                dialog.show();
            } else {
                Billing.verifyPurchases(app, true, null);
            }
        } else if (responseCode == 7) {
            Billing.verifyPurchases(app, true, null);
        }
    }

}
