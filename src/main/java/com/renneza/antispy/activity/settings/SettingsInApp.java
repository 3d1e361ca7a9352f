/*
 * Runs the premium and licence screen. It shows the stored Play subscription and the saved web
 * licence, connects to Play billing when the install qualifies, and hosts a sliding panel where
 * the user enters a licence key, registers, or looks up a customer by email. onCreate fills the
 * saved-summary views from preferences, then binds the panel's views into public fields; every
 * click and billing listener receives this activity and works through those fields. LicenceManager
 * reports back through showLicenceStatus, showLicenceInfo and showThankYouDialog, and each of them
 * replaces the loading view with a result. resetFields returns the panel to its entry view, and
 * onDestroy closes billing and resets the licence manager.
 */
package com.renneza.antispy.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import app.activity.Billing;
import app.breach.DialogBuilder;
import app.breach.LicenceManager;
import app.settings.listeners.ActivateButtonClick;
import app.settings.listeners.BillingSetupListener;
import app.settings.listeners.BuyLicenseClick;
import app.settings.listeners.EmailCustomerLookupClick;
import app.settings.listeners.InAppCollapseClick;
import app.settings.listeners.LicenseRequestListener;
import app.settings.listeners.NotUserClick;
import app.settings.listeners.PanelToggleListener;
import app.settings.listeners.PurchaseUpdateListener;
import app.settings.listeners.RegisterClick;
import app.settings.listeners.SkuDetailsHandler;
import app.signature.remote.CloudApi;
import app.util.CommonUtils;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.RequestQueue;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.Home;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsInApp extends Billing implements LicenceManager.StatusListener {

    /**
     * Panel states. resetFields shows enterView and hides the other five, and the licence
     * callbacks fade loadingView out in favour of summaryView or errorView.
     */
    public View loadingView, registerView, summaryView, errorView, validateView, enterView;

    /**
     * Created in onCreate with this activity as the status listener, so its results arrive in the
     * three callbacks below. onDestroy resets it.
     */
    public LicenceManager licenceManager;
    /**
     * Built only for store installs where none of the listed packages is present. Otherwise it
     * stays null, and querySkuDetails and onDestroy then skip their billing work.
     */
    public BillingClient billingClient;
    public SlidingUpPanelLayout slidingLayout;

    /**
     * Panel form inputs. resetFields clears all six together.
     */
    public AppCompatEditText licenceKeyField, firstNameField, lastNameField, mailField, companyField, validateMailField;

    /**
     * Filled from the server JSON in showLicenceInfo. They are separate from the saved_* views,
     * which onCreate fills from preferences. summaryError holds the message chosen by
     * showLicenceStatus.
     */
    public TextView summaryFirstName, summaryLastName, summaryMail, summaryDuration, summaryLicense, summaryActivations,
            summaryError;

    /**
     * showLicenceInfo sets its caption and decides whether it is visible and enabled.
     */
    public Button notUserButton;

    @SuppressWarnings("unused")
    public static final int DEFAULT_INDEX;

    public final AcknowledgePurchaseResponseListener billingListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_inapp);
        // The title is premium_new unless the launching intent sets manageMode to true; a missing
        // extra counts as false.
        CommonUtils.setupToolbar(this, getString(!getIntent().getBooleanExtra("manageMode", false) ? R.string.premium_new : R.string.settings_title_manage_subs));

        startAuthentication(2);

        // These views show the locally stored customer and licence. The s_* views bound further
        // down show results fetched during this visit.
        TextView summary_firstName = findViewById(R.id.saved_firstName);
        TextView summary_lastName = findViewById(R.id.saved_lastName);
        TextView summary_mail = findViewById(R.id.saved_mail);
        TextView summary_duration = findViewById(R.id.saved_duration);
        TextView summary_license = findViewById(R.id.saved_license);

        // web decides whether the saved licence summary appears and whether the Play section is
        // hidden.
        boolean web = Settings.isSupported(this);
        findViewById(R.id.in_app_desc).setVisibility(proEnabled ? View.GONE : View.VISIBLE);

        findViewById(R.id.license_summary).setVisibility(web ? View.VISIBLE : View.GONE);
        // The Play subscription card appears only when pro is enabled and web licensing is not
        // supported. For example, proEnabled true with web false shows it, and any other
        // combination hides it.
        findViewById(R.id.google_subs).setVisibility((!proEnabled || web) ? View.GONE : View.VISIBLE);

        ((TextView) findViewById(R.id.store_title)).setText(getString(R.string.google_play_store));
        ((TextView) findViewById(R.id.you_have)).setText(getString(R.string.current_sub));
        ((TextView) findViewById(R.id.cancel_anytime)).setText(getString(R.string.note_switch_sub));

        try {
            // A missing record, or a null result dereferenced on the next line, is caught by the
            // broad handler and hides the card, so it is never left with an empty label.
            Subscription subscription = (Subscription) prefs.getObject("subscription", Subscription.class);
            ((TextView) findViewById(R.id.current_sub)).setText(getString(subscription.getReadable()));
        } catch (Exception ignored) {
            findViewById(R.id.google_subs).setVisibility(View.GONE);
        }

        if (web) {
            // With web licensing the Play section is hidden here; the store check below may hide
            // it again, which is harmless.
            findViewById(R.id.google).setVisibility(View.GONE);

            try {
                // A null stored customer makes the field reads throw NullPointerException, and
                // that hides the whole licence summary instead.
                LicenceManager.Customer customer = (LicenceManager.Customer) prefs.getObject("customer", LicenceManager.Customer.class);
                summary_firstName.setText(customer.firstName);
                summary_lastName.setText(customer.lastName);
                summary_mail.setText(customer.email);
            } catch (NullPointerException ignored) {
                findViewById(R.id.license_summary).setVisibility(View.GONE);
            }

            // An empty stored key hides the licence row rather than showing a blank value.
            String licence = prefs.preferences.getString("licence_key", "");
            if (!licence.isEmpty()) summary_license.setText(licence);
            else findViewById(R.id.licenceArea).setVisibility(View.GONE);

            String expires = prefs.preferences.getString("expire_date", "");
            if (!expires.isEmpty()) {
                // The stored value "0" means the licence never expires; any other value is parsed
                // as yyyyMMdd.
                if (expires.equals("0")) summary_duration.setText(getString(R.string.never));
                else {
                    SimpleDateFormat showFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
                    SimpleDateFormat input = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        Date expireDate = input.parse(expires);
                        // toDays truncates toward zero, so a date 10 days and 23 hours away gives
                        // 10 and turns red. Dates already past give zero or a negative count and
                        // also show in red.
                        long diff = expireDate.getTime() - new Date().getTime();
                        long dayCount = TimeUnit.MILLISECONDS.toDays(diff);

                        summary_duration.setText(showFormat.format(expireDate));
                        summary_duration.setTextColor(ContextCompat.getColor(this, dayCount <= 10 ? R.color.accentRed : android.R.color.white));
                    } catch (ParseException ignore) {
                        // An expiry string that does not parse hides the row, the same as having
                        // no expiry at all.
                        findViewById(R.id.expiresArea).setVisibility(View.GONE);
                    }
                }
            } else findViewById(R.id.expiresArea).setVisibility(View.GONE);
        }

        // Store purchases are only offered for store installs without known billing-cracking tools.
        if (CommonUtils.isInstalledFromStore(this)) {
            PackageManager pm = getPackageManager();
            if (!CommonUtils.isPackageInstalled("ru.aaaaaaad.installer", pm) && !CommonUtils.isPackageInstalled("ru.sxbuIDfx.pFSOyagrF", pm) && !CommonUtils.isPackageInstalled("ru.HUounqZv.qGDvALdrY", pm) && !CommonUtils.isPackageInstalled("ru.yFarPSsi.lSWLCBgGE", pm) && !CommonUtils.isPackageInstalled("ru.auLSaZJK.OldqqVPqY", pm) && !CommonUtils.isPackageInstalled("ru.HvZVLLax.FuBLzbTId", pm) && !CommonUtils.isPackageInstalled("ru.FxCVdppm.yVDnvQgJU", pm) && !CommonUtils.isPackageInstalled("ru.oCHfhtgN.LaiQlIeIK", pm) && !CommonUtils.isPackageInstalled("ru.ohHbeFjR.uZvxvLPnK", pm) && !CommonUtils.isPackageInstalled("ru.oSFnVIfs.fUUFExgWn", pm) && !CommonUtils.isPackageInstalled("ru.PDOIPrWH.abjKeIKLW", pm) && !CommonUtils.isPackageInstalled("ru.UaLzEHLI.yXTTBtSFW", pm) && !CommonUtils.isPackageInstalled("ru.uBVJgfKc.udsaLjziD", pm) && !CommonUtils.isPackageInstalled("com.chelpus.lackypatch", pm) && !CommonUtils.isPackageInstalled("com.dimonvideo.luckypatcher", pm) && !CommonUtils.isPackageInstalled("com.luckypatchers.luckypatcherinstaller", pm) && !CommonUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.LACK", pm) && !CommonUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.COIN", pm) && !CommonUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.LOCK", pm) && !CommonUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.CRAC", pm) && !CommonUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.COIO", pm)) {
                // Both listeners receive this activity. startConnection finishes asynchronously
                // through BillingSetupListener, so billingClient exists when onCreate returns but
                // may not be connected yet.
                billingClient = BillingClient.newBuilder(this).setListener(new PurchaseUpdateListener(this)).enablePendingPurchases().build();
                billingClient.startConnection(new BillingSetupListener(this));
            } else findViewById(R.id.google).setVisibility(View.GONE);
        } else findViewById(R.id.google).setVisibility(View.GONE);
        // The licence area is shown whichever branch above ran.
        findViewById(R.id.licenseArea).setVisibility(View.VISIBLE);

        notUserButton = findViewById(R.id.notUser);

        licenceKeyField = findViewById(R.id.editText);
        firstNameField = findViewById(R.id.firstName);
        lastNameField = findViewById(R.id.lastName);
        mailField = findViewById(R.id.mail);
        companyField = findViewById(R.id.company);

        enterView = findViewById(R.id.enter);
        loadingView = findViewById(R.id.loading);
        registerView = findViewById(R.id.register);
        summaryView = findViewById(R.id.summary);

        summaryFirstName = findViewById(R.id.s_firstName);
        summaryLastName = findViewById(R.id.s_lastName);
        summaryMail = findViewById(R.id.s_mail);
        summaryDuration = findViewById(R.id.s_duration);
        summaryLicense = findViewById(R.id.s_license);
        summaryActivations = findViewById(R.id.s_activations);
        summaryError = findViewById(R.id.s_error);

        errorView = findViewById(R.id.error);

        validateMailField = findViewById(R.id.validateMail);
        validateView = findViewById(R.id.validate);

        slidingLayout = findViewById(R.id.sliding_layout);
        // Drag gestures are ignored, so the panel opens and collapses only through the click
        // listeners and onBackPressed.
        slidingLayout.setTouchEnabled(false);

        DeviceStatus deviceStatus = DeviceStatus.instance;
        // The request queue is created once on the DeviceStatus singleton and kept there, so later
        // visits reuse it instead of building another.
        if (deviceStatus.prefs == null) {
            deviceStatus.prefs = CloudApi.newRequestQueue(deviceStatus);
        }
        RequestQueue preferences = deviceStatus.prefs;
        licenceManager = new LicenceManager(this, preferences, this);

        // Each listener gets this activity and acts through its public fields and methods.
        findViewById(R.id.licenseKey).setOnClickListener(new PanelToggleListener(this));
        findViewById(R.id.activate).setOnClickListener(new LicenseRequestListener(this));
        findViewById(R.id.registerButton).setOnClickListener(new RegisterClick(this));
        notUserButton.setOnClickListener(new NotUserClick(this));
        findViewById(R.id.activateButton).setOnClickListener(new ActivateButtonClick(this));
        // Twelve views share the collapse behaviour: six blank areas, close1 to close5, and close.
        findViewById(R.id.blankArea1).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.blankArea2).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.blankArea3).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.blankArea4).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.blankArea5).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.blankArea6).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.close1).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.close2).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.close3).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.close4).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.close5).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.close).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.validateButton).setOnClickListener(new EmailCustomerLookupClick(this));
        findViewById(R.id.buy).setOnClickListener(new BuyLicenseClick(this));
    }

    /**
     * Does nothing when billingClient is null. Otherwise every outcome reaches the handler.
     */
    public static void querySkuDetails(final SettingsInApp mActivity, final SkuDetailsParams mFlowParams, Subscription subscription) {
        if (mActivity.billingClient != null) {
            // The handler also receives the subscription and the params, so the result can be
            // matched to the request.
            mActivity.billingClient.querySkuDetailsAsync(mFlowParams, new SkuDetailsHandler(mActivity, subscription, mFlowParams));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure while shutting down the billing client is swallowed so that
        // licenceManager.reset() still runs.
        try {
            // The null check covers non-store installs and installs where billing was never built.
            if (billingClient != null)
                billingClient.endConnection();
        } catch (Throwable ignored) {
        }
        if (licenceManager != null) licenceManager.reset();
    }

    @Override
    public void onBackPressed() {
        // With the panel open, back clears the form and collapses the panel instead of leaving.
        // Only when it is already collapsed does back fall through to the default.
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            // The form is reset before collapsing, so the panel reopens at the entry view with
            // empty fields.
            resetFields();
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else super.onBackPressed();
    }

    @Override
    public void showLicenceStatus(LicenceManager.LicenceStatus status) {
        switch (status) {
            // Any status without its own case, including ones added later, falls here and shows
            // the try-again message.
            default:
                summaryError.setText(R.string.try_again_later);
                break;
            case Wrong:
                summaryError.setText(R.string.license_not_valid);
                break;
            case Expired:
                summaryError.setText(R.string.license_expired);
                break;
            case Limit:
                summaryError.setText(R.string.limit_reached);
                break;
            case Invalid:
                summaryError.setText(R.string.license_validation_error);
                break;
            case Volley:
                summaryError.setText(R.string.license_server_error);
                break;
        }
        // The loading view is hidden before the error fades in, so the two never show together.
        CommonUtils.animateVisibility(loadingView, 200, false);
        CommonUtils.fadeIn(errorView, 200);
    }

    @Override
    public void showLicenceInfo(JSONObject info, boolean purchase) {
        // The customer and licence parts are parsed in separate try blocks. A missing key in one
        // leaves the other's views filled and keeps whatever was set before the failure.
        try {
            JSONObject customer = info.getJSONObject("customer");

            summaryFirstName.setText(customer.getString("firstName"));
            summaryLastName.setText(customer.getString("lastName"));
            summaryMail.setText(customer.getString("email"));

            notUserButton.setText(String.format(getString(R.string.licence_nout_user), customer.getString("firstName")));
            // The not-user button is shown and enabled only for purchase results. INVISIBLE keeps
            // its layout space, so the summary does not shift.
            notUserButton.setVisibility(purchase ? View.VISIBLE : View.INVISIBLE);
            notUserButton.setEnabled(purchase);

        } catch (JSONException ignored) {
        }

        try {
            JSONObject licence = info.getJSONObject("licence");

            summaryLicense.setText(licence.getString("id"));

            // Activations come from the top-level object and the limit from the licence. For
            // example, 3 of 3 shows "3/3" in red because 3 >= 3, while 2 of 3 stays white.
            summaryActivations.setText(String.format("%s/%s", info.getString("activations"), licence.getString("deviceVolume")));
            summaryActivations.setTextColor(ContextCompat.getColor(this, info.getInt("activations") >= licence.getInt("deviceVolume") ? R.color.accentRed : android.R.color.white));

            ((TextView) findViewById(R.id.t_duration)).setText(licenceManager.customerMissing ? R.string.will_duration : R.string.duration);
            // A licenceDuration of 0 shows never. Any other value shows the server's expireDate
            // string as received, without reformatting.
            summaryDuration.setText(licence.getInt("licenceDuration") == 0 ? getString(R.string.never) : info.getString("expireDate"));
        } catch (JSONException ignored) {
        }

        // This runs even when both parse blocks failed, so the summary always replaces the loading
        // view.
        CommonUtils.animateVisibility(loadingView, 200, false);
        CommonUtils.fadeIn(summaryView, 200);
    }

    @Override
    public void showThankYouDialog() {
        // The panel is cleared and collapsed, and the screen protector is updated, before the
        // dialog appears. Closing the dialog therefore leaves the screen in its idle state.
        resetFields();
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        DeviceStatus.instance.updateScreenProtector();

        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitleRes(R.string.inApp_thankYou);
        builder.setMessageRes(R.string.license_applyChanges);
        builder.setNegativeButtonRes(R.string.close, null);
        builder.setPositiveButtonRes(R.string.restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                startActivity(new Intent(SettingsInApp.this, Home.class));
                // finishAffinity closes this activity and those below it in the task, so Home
                // starts fresh and the licence changes take effect.
                finishAffinity();
            }
        });
        builder.show();
    }

    /**
     * Marks plan prices as already owned or failed, and removes their buy action. An empty SKU
     * affects all four plans, "inapp" affects only lifetime, and "subs" affects year, three-month
     * and month. A specific SKU affects only its own plan. For example, skuYear while the current
     * plan is Year shows already_owned on the yearly row, hides the trial note and disables that
     * row.
     */
    public final void updatePriceViews(String SKU) {
        Subscription plan = getSubscription(this);
        if (SKU.isEmpty() || SKU.equals(skuLifetime) || SKU.equals("inapp")) {
            TextView mLPrice = findViewById(R.id.mLPrice);
            mLPrice.setText(plan == Subscription.Lifetime ? R.string.already_owned : R.string.error_occurred);
            mLPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Clearing the listener stops the row from starting a purchase after its price failed
            // or the plan is already owned.
            findViewById(R.id.mBuySubL).setOnClickListener(null);
        }

        if (SKU.isEmpty() || SKU.equals(skuYear) || SKU.equals("subs")) {
            TextView mYPrice = findViewById(R.id.mYPrice);
            mYPrice.setText(plan == Subscription.Year ? R.string.already_owned : R.string.error_occurred);
            mYPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubY).setOnClickListener(null);
            findViewById(R.id.trial).setVisibility(View.GONE);
        }

        if (SKU.isEmpty() || SKU.equals(sku3Month) || SKU.equals("subs")) {
            TextView mM3Price = findViewById(R.id.mM3Price);
            mM3Price.setText(plan == Subscription.Month3 ? R.string.already_owned : R.string.error_occurred);
            mM3Price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubM3).setOnClickListener(null);
        }

        if (SKU.isEmpty() || SKU.equals(skuMonth) || SKU.equals("subs")) {
            TextView mMPrice = findViewById(R.id.mMPrice);
            mMPrice.setText(plan == Subscription.Month ? R.string.already_owned : R.string.error_occurred);
            mMPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubM).setOnClickListener(null);
        }
    }

    // Starts the Play billing flow for the given SKU.
    public void launchBillingFlow(SkuDetails skuDetails) {
        BillingResult billingResult = billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        // In Play Billing, 7 is ITEM_ALREADY_OWNED, so the existing purchase is verified instead
        // of being treated as a failure. Other results are not handled here; completed purchases
        // reach the PurchaseUpdateListener set on the client.
        if (billingResult.getResponseCode() == 7) {
            Billing.verifyPurchases(this, false, null);
        }
    }

    /**
     * Clears every form field and shows only the entry view. The other five views fade out over
     * 200 ms.
     */
    public void resetFields() {
        licenceKeyField.setText("");
        firstNameField.setText("");
        lastNameField.setText("");
        mailField.setText("");
        companyField.setText("");
        validateMailField.setText("");
        CommonUtils.fadeIn(enterView, 200);
        CommonUtils.animateVisibility(loadingView, 200, false);
        CommonUtils.animateVisibility(registerView, 200, false);
        CommonUtils.animateVisibility(summaryView, 200, false);
        CommonUtils.animateVisibility(errorView, 200, false);
        CommonUtils.animateVisibility(validateView, 200, false);
    }

    static {
        DEFAULT_INDEX = 0;
    }
}
