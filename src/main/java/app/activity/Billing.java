/*
 * Tracks whether the app is licensed and refreshes that from Google Play. The static checks read
 * the default preferences through Prefs: a Play plan under "subscription", a web expiry under
 * "expire_date" and an upgrade kind under "upgrade". verifyPurchases connects a BillingClient,
 * queries one-time purchases and then subscriptions, and passes both lists to store, which keeps
 * the largest plan. It then ends the connection and posts the follow-up work to the main thread.
 * Screens that extend this class read proEnabled, which is refreshed on create and on every
 * resume.
 */
package app.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.service.FirebaseService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Base of the screens that depend on the licence, and holder of the licence state: a Play
 * purchase stored under "subscription", or a web licence stored by LicenceManager
 * ("expire_date", "licence_key", "upgrade").
 */
public class Billing extends BaseActivity {
    /** Play product ids (the store listing's). */
    public static final String skuLifetime = "pro_lifetime";
    public static final String skuYear = "pro_year";
    public static final String sku3Month = "pro_3month";
    public static final String skuMonth = "pro_month";

    /**
     * Cached result of isLicensed. It is refreshed in onCreate and onResume, so a purchase made on
     * another screen shows once this one comes back.
     */
    public boolean proEnabled;

    /** Declared from the largest plan to the smallest. */
    public enum Subscription {
        /**
         * The order matters: store keeps the plan with the lowest ordinal, so Lifetime outranks
         * Year, Month3 and Month.
         */
        Lifetime(R.string.subscription_lifetime), Year(R.string.subscription_year),
        Month3(R.string.subscription_month3), Month(R.string.subscription_month);

        /**
         * String resource id of the plan's display name.
         */
        private final int readable;

        Subscription(int readable) { this.readable = readable; }

        public int getReadable() { return readable; }
    }

    public enum UpgradeType {Pro, Gov}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        proEnabled = isLicensed(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        proEnabled = isLicensed(this);
    }

    /** The stored Play or lifetime plan, null when there is none. */
    public static Subscription getSubscription(Context context) {
        try {
            // getObject throws on an absent key and Gson throws on malformed JSON; both reach the
            // catch and mean no plan.
            return (Subscription) new Prefs(context).getObject("subscription", Subscription.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** A stored plan, or a web licence that is lifetime ("0") or whose expiry day has not passed. */
    public static boolean isLicensed(Context context) {
        if (getSubscription(context) != null) return true;
        // An absent key gives "", which fails to parse below and so counts as unlicensed.
        String expireDate = new Prefs(context).preferences.getString("expire_date", "");
        if (expireDate.equals("0")) return true;
        try {
            // The stored day is parsed with the pattern yyyyMMdd; a value that does not parse
            // throws and counts as unlicensed.
            return new Date().before(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(expireDate));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLifetimeSubscriber(Context context) {
        return getSubscription(context) == Subscription.Lifetime;
    }

    public static boolean isGovUpgrade(Context context) {
        try {
            // An absent "upgrade" key makes getObject throw, which gives false. An unlicensed
            // device is never Gov, even with Gov stored.
            return isLicensed(context) && new Prefs(context).getObject("upgrade", UpgradeType.class) == UpgradeType.Gov;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Asks Google Play for the purchases it holds and stores the largest plan found. When Play
     * answers and holds none, a stored Play plan is removed (a web licence is kept). When Play
     * cannot be reached, nothing stored changes. The listener then runs on the main thread.
     */
    public static void verifyPurchases(Context context, boolean cached, final View.OnClickListener listener) {
        // The client and the posted callback hold only the application context, so the
        // asynchronous calls do not keep the passed screen alive.
        final Context app = context.getApplicationContext();
        // Purchase updates are ignored; this client only queries.
        final BillingClient client = BillingClient.newBuilder(app).setListener((result, purchases) -> {
        }).enablePendingPurchases().build();
        client.startConnection(new BillingClientStateListener() {
            // Guards finish so the teardown and the listener run once, even when a disconnect
            // follows a completed query.
            boolean finished = false;

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // A failed setup ends without touching any stored state.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finish();
                    return;
                }
                final List<Purchase> found = new ArrayList<>();
                // One-time products are queried first and subscriptions inside that callback, so
                // found holds both lists before store sees them.
                client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult inapp, List<Purchase> inappPurchases) {
                        found.addAll(inappPurchases);
                        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subs, subsPurchases) -> {
                            found.addAll(subsPurchases);
                            // Both queries must succeed. Otherwise a partial list could remove a
                            // plan that the failed query would have returned.
                            if (inapp.getResponseCode() == BillingClient.BillingResponseCode.OK
                                    && subs.getResponseCode() == BillingClient.BillingResponseCode.OK)
                                store(app, found);
                            finish();
                        });
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                finish();
            }

            void finish() {
                if (finished) return;
                finished = true;
                client.endConnection();
                // Posted to the main looper, so the topic change, the screen protector update and
                // the listener always run on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // Unlicensed devices are subscribed to the "free_user" topic and licensed ones
                    // are unsubscribed.
                    FirebaseService.setTopicSubscription("free_user", !isLicensed(app));
                    if (DeviceStatus.instance != null) DeviceStatus.instance.updateScreenProtector();
                    if (listener != null) listener.onClick(null);
                });
            }
        });
    }

    /**
     * Example: a purchased pro_month and a purchased pro_year give Year, because ordinal 1 beats
     * 3. Pending purchases and unknown product ids are skipped.
     */
    static void store(Context context, List<Purchase> purchases) {
        Prefs prefs = new Prefs(context);
        Subscription best = null;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            for (String sku : purchase.getSkus()) {
                Subscription s = sku.equals(skuLifetime) ? Subscription.Lifetime : sku.equals(skuYear) ? Subscription.Year
                        : sku.equals(sku3Month) ? Subscription.Month3 : sku.equals(skuMonth) ? Subscription.Month : null;
                if (s != null && (best == null || s.ordinal() < best.ordinal())) best = s;
            }
        }
        // When no plan is found, "subscription" is removed only if no "licence_key" is stored, so
        // a web licence holder keeps it.
        if (best != null) prefs.putObject("subscription", best);
        else if (!prefs.preferences.contains("licence_key")) prefs.remove("subscription");
    }
}
