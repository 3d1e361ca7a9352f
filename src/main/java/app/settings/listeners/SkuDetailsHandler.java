/*
 * Handles the result of a SKU details query for the purchase screen. Each returned SKU is matched
 * against the four known plan SKUs. A plan other than the held one gets its price text and a buy
 * click listener, while the held plan is handed to updatePriceViews. Month, three-month and year
 * purchases go through confirmPurchase; lifetime launches billing directly, and the year SKU also
 * sets up the trial link. After the loop, the stripped prices of the three subscriptions feed the
 * percentage savings badges.
 */
package app.settings.listeners;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.SettingsInApp;

import java.util.List;

import app.activity.Billing;
import app.activity.Billing.Subscription;
import app.breach.DialogBuilder;

/**
 * Fills the purchase screen from the queried SKU details. The SKU matching `plan` is marked as
 * already owned instead of being offered.
 */
public class SkuDetailsHandler implements SkuDetailsResponseListener {
    /**
     * Screen whose views, prefs and billing launcher every branch uses.
     */
    public final SettingsInApp activity;
    /**
     * Plan the user already holds; its SKU is shown as owned instead of being offered.
     */
    public final Subscription plan;
    /**
     * Kept so an empty result can still report which SKU type was queried.
     */
    public final SkuDetailsParams params;

    public SkuDetailsHandler(SettingsInApp activity, Subscription plan, SkuDetailsParams params) {
        this.activity = activity;
        this.plan = plan;
        this.params = params;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A missing or empty list marks the plans of the queried type as owned or failed through
        // updatePriceViews, rather than leaving the screen unfilled.
        if ((skuDetailsList == null) || skuDetailsList.isEmpty()) {
            activity.updatePriceViews(params.getSkuType());
            return;
        }

        // Numeric price strings of the subscriptions; any one left empty after the loop means that
        // SKU was not returned, and then no badge is shown.
        String month = "", m3 = "", year = "";

        for (SkuDetails details : skuDetailsList) {
            String sku = details.getSku();
            String price = details.getPrice();

            // SKUs other than the four known ones fall through every branch and are ignored.
            if (sku.equals(Billing.skuLifetime)) {
                if (plan == Subscription.Lifetime)
                    activity.updatePriceViews(sku);
                else {
                    TextView mLPrice = activity.findViewById(R.id.mLPrice);
                    mLPrice.setText(price);
                    mLPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                    // Lifetime purchase bypasses confirmPurchase, so the cancel-subscription hint
                    // is never shown for it.
                    activity.findViewById(R.id.mBuySubL).setOnClickListener(view -> activity.launchBillingFlow(details));
                }
            } else if (sku.equals(Billing.skuYear)) {
                // Keeps only digits and dots, e.g. "$59.99" becomes "59.99"; it is stored before
                // the plan check so the yearly price feeds the badges even when that plan is held.
                year = price.replaceAll("[^\\d.]", "");

                if (plan == Subscription.Year)
                    activity.updatePriceViews(sku);
                else {
                    TextView mYPrice = activity.findViewById(R.id.mYPrice);
                    mYPrice.setText(price);
                    mYPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                    activity.findViewById(R.id.mBuySubY).setOnClickListener(view -> confirmPurchase(this, details));
                    // The trial link shows while the "trial" preference is true or unset.
                    activity.findViewById(R.id.trial).setVisibility(activity.prefs.preferences.getBoolean("trial", true) ? View.VISIBLE : View.GONE);
                    activity.findViewById(R.id.trial).setOnClickListener(new TrialClickListener(this, details));
                }
            } else if (sku.equals(Billing.sku3Month)) {
                m3 = price.replaceAll("[^\\d.]", "");

                if (plan == Subscription.Month3)
                    activity.updatePriceViews(sku);
                else {
                    TextView mM3Price = activity.findViewById(R.id.mM3Price);
                    mM3Price.setText(price);
                    mM3Price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                    activity.findViewById(R.id.mBuySubM3).setOnClickListener(view -> confirmPurchase(this, details));
                }
            } else if (sku.equals(Billing.skuMonth)) {
                month = price.replaceAll("[^\\d.]", "");

                if (plan == Subscription.Month)
                    activity.updatePriceViews(sku);
                else {
                    TextView mMPrice = activity.findViewById(R.id.mMPrice);
                    mMPrice.setText(price);
                    mMPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                    activity.findViewById(R.id.mBuySubM).setOnClickListener(view -> confirmPurchase(this, details));
                }
            }
        }

        // Show the savings of the longer plans compared to paying monthly
        try {
            // A single missing price leaves all badges hidden.
            if (month.isEmpty() || m3.isEmpty() || year.isEmpty())
                return;

            // All three values are parsed before any badge is set, so a price that does not parse
            // shows none of them.
            double mNumber = Double.parseDouble(month);
            double m3Number = Double.parseDouble(m3);
            double yNumber = Double.parseDouble(year);

            // The badge of a plan already owned stays hidden.
            if (plan != Subscription.Month3) {
                double calculated = mNumber * 3;
                // Saving against three monthly payments: month 5.00 and three months 12.00 give
                // 15.00, (15 − 12) × 100 / 15 = 20, shown as "- 20%".
                double d = (calculated - m3Number) * 100 / calculated;

                TextView mM3Discount = activity.findViewById(R.id.mM3Discount);
                mM3Discount.setText("- " + Math.round(d) + "%");
                mM3Discount.setVisibility(View.VISIBLE);
            }

            if (plan != Subscription.Year) {
                double calculated = mNumber * 12;
                // Same against twelve months: month 5.00 and year 48.00 give 60.00, (60 − 48) ×
                // 100 / 60 = 20, shown as "- 20%".
                double d = (calculated - yNumber) * 100 / calculated;

                TextView mYDiscount = activity.findViewById(R.id.mYDiscount);
                mYDiscount.setText("- " + Math.round(d) + "%");
                mYDiscount.setVisibility(View.VISIBLE);
            }

            if (plan != Subscription.Lifetime) {
                // The lifetime badge shows a fixed "unlimited" text instead of a percentage.
                TextView mLDiscount = activity.findViewById(R.id.mLDiscount);
                mLDiscount.setText(activity.getString(R.string.unlimited));
                mLDiscount.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignore) {
        }
    }

    // Shows the cancel-subscription hint until the user has confirmed it once
    public static void confirmPurchase(SkuDetailsHandler handler, SkuDetails details) {
        // The preference defaults to true and only CancelSubscriptionListener clears it.
        // Dismissing with cancel therefore keeps the hint for the next purchase.
        if (handler.activity.prefs.preferences.getBoolean("hint_cancel_sub", true)) {
            DialogBuilder builder = new DialogBuilder(handler.activity);
            builder.setTitleText(handler.activity.getString(R.string.note));
            builder.setMessageText(handler.activity.getString(R.string.cancel_desc));
            builder.setPositiveButtonRes(R.string.buy, new CancelSubscriptionListener(handler, details));
            // A null listener means cancel only closes the dialog and nothing is bought.
            builder.setNegativeButtonRes(android.R.string.cancel, null);
            builder.show();
        } else {
            handler.activity.launchBillingFlow(details);
        }
    }
}
