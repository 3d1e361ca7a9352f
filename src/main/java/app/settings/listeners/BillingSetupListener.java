package app.settings.listeners;

import com.renneza.antispy.activity.settings.SettingsInApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.activity.Billing;

public class BillingSetupListener implements c.b.a.a.e_2 {

    /* ... Field Declarations ... */
    public final SettingsInApp app;


    /* ... Constructor ... */
    public BillingSetupListener(SettingsInApp s) {
        this.app = s;
    }

    /* ... Method Overrides ... */
    @Override
    public void a() {
        // [Do Nothing]
    }

    @Override
    public void b(c.b.a.a.g_2 billingResult) {
        if (billingResult.a == 0) {
            final Billing.Subscription subscription = Billing.getSubscription(app);

            // [Lifetime Product]
            final List<String> lifetime = Collections.singletonList(Billing.skuLifetime);
            final ArrayList<String> lifetimeList = new ArrayList<>(lifetime);
            c.b.a.a.i lifetimeParams = new c.b.a.a.i();
            lifetimeParams.a = "inapp";
            lifetimeParams.b = lifetimeList;
            SettingsInApp.querySkuDetails(app, lifetimeParams, subscription);

            // [Subscription Products]
            final List<String> subscriptions = Arrays.asList(Billing.skuMonth, Billing.sku3Month, Billing.skuYear);
            final ArrayList<String> subscriptionList = new ArrayList<>(subscriptions);
            c.b.a.a.i subscriptionParams = new c.b.a.a.i();
            subscriptionParams.a = "subs";
            subscriptionParams.b = subscriptionList;
            SettingsInApp.querySkuDetails(app, subscriptionParams, subscription);
        } else {
            app.showBillingStatus("");
        }
    }

}
