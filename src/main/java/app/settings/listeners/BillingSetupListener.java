/*
 * Reacts to the billing client's connection result for the in-app purchase screen. On a successful
 * setup it reads the current subscription once and runs two detail queries through
 * SettingsInApp.querySkuDetails: one for the one-time lifetime product and one for the three
 * subscription products. On failure it clears the price views, and a dropped connection is
 * ignored.
 */
package app.settings.listeners;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.renneza.antispy.activity.settings.SettingsInApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.activity.Billing;

public class BillingSetupListener implements BillingClientStateListener {

    public final SettingsInApp app;


    public BillingSetupListener(SettingsInApp s) {
        this.app = s;
    }

    @Override
    public void onBillingServiceDisconnected() {
        // [Do Nothing]
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // 0 is the billing library's OK response code, and every other code goes to the else
        // branch.
        if (billingResult.getResponseCode() == 0) {
            // Read once here and handed to both queries below.
            final Billing.Subscription subscription = Billing.getSubscription(app);

            // [Lifetime Product]
            final List<String> lifetime = Collections.singletonList(Billing.skuLifetime);
            final ArrayList<String> lifetimeList = new ArrayList<>(lifetime);
            // The lifetime product is a one-time purchase, so it is queried with the inapp type.
            SkuDetailsParams lifetimeParams = SkuDetailsParams.newBuilder().setType("inapp").setSkusList(lifetimeList).build();
            SettingsInApp.querySkuDetails(app, lifetimeParams, subscription);

            // [Subscription Products]
            final List<String> subscriptions = Arrays.asList(Billing.skuMonth, Billing.sku3Month, Billing.skuYear);
            final ArrayList<String> subscriptionList = new ArrayList<>(subscriptions);
            // The month, three-month and year products share this one query of type subs, because
            // each params object carries only a single product type.
            SkuDetailsParams subscriptionParams = SkuDetailsParams.newBuilder().setType("subs").setSkusList(subscriptionList).build();
            SettingsInApp.querySkuDetails(app, subscriptionParams, subscription);
        } else {
            app.updatePriceViews("");
        }
    }

}
