package com.renneza.antispy.activity.settings;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import app.data.store.Preferences;
import app.activity.Billing;
import app.breach.DialogBuilder;
import app.breach.LicenceManager;
import app.main.base.settings.listeners.ActivateButtonClick;
import app.main.base.settings.listeners.BlankAreaClick1;
import app.main.base.settings.listeners.BlankAreaClick2;
import app.main.base.settings.listeners.BlankAreaClick3;
import app.main.base.settings.listeners.BlankAreaClick4;
import app.main.base.settings.listeners.BlankAreaClick5;
import app.main.base.settings.listeners.BlankAreaClick6;
import app.settings.listeners.BillingSetupListener;
import app.settings.listeners.BuyLicenseClick;
import app.settings.listeners.EmailCustomerLookupClick;
import app.settings.listeners.InAppCollapseClick;
import app.settings.listeners.InAppCollapseClickB;
import app.settings.listeners.InAppCollapseClickC;
import app.settings.listeners.InAppCollapseClickD;
import app.settings.listeners.InAppCollapseClickE;
import app.settings.listeners.InAppCollapseClickF;
import app.settings.listeners.LicenseRequestListener;
import app.main.base.settings.listeners.NotUserClick;
import app.settings.listeners.PanelToggleListener;
import app.settings.listeners.PurchaseUpdateListener;
import app.main.base.settings.listeners.RegisterClick;
import app.settings.listeners.SkuDetailsHandler;
import app.util.CommonUtils;

import c.b.a.a.e0;
import c.b.a.a.f0;
import c.b.a.a.f_2;
import c.b.a.a.g_2;
import c.b.a.a.i;
import c.b.a.a.k;
import c.b.a.a.n;
import c.b.a.a.s;
import c.b.a.a.u;
import c.b.a.a.x;
import c.d.a.c.h.g.a_2;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;
import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.Home;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsInApp extends Billing implements LicenceManager.StatusListener {

    public View loadingView, registerView, summaryView, errorView, validateView, enterView;

    public LicenceManager licenceManager;
    public c.b.a.a.c_2 billingClient;
    public SlidingUpPanelLayout slidingLayout;

    public AppCompatEditText licenceKeyField, firstNameField, lastNameField, mailField, companyField, validateMailField;

    public TextView summaryFirstName, summaryLastName, summaryMail, summaryDuration, summaryLicense, summaryActivations,
            summaryError;

    public Button notUserButton;

    @SuppressWarnings("unused")
    public static final int DEFAULT_INDEX;

    public final c.b.a.a.b_2 billingListener = new c.b.a.a.b_2() {
        @Override
        public void a(g_2 billingResult) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_inapp);
        CommonUtils.setupToolbar(this, getString(!getIntent().getBooleanExtra("manageMode", false) ? R.string.premium_new : R.string.settings_title_manage_subs));

        startAuthentication(2);

        TextView summary_firstName = findViewById(R.id.saved_firstName);
        TextView summary_lastName = findViewById(R.id.saved_lastName);
        TextView summary_mail = findViewById(R.id.saved_mail);
        TextView summary_duration = findViewById(R.id.saved_duration);
        TextView summary_license = findViewById(R.id.saved_license);

        // The licence summary is shown only when web is true. The Play subscription card is shown
        // only to pro users when web is false.
        boolean web = Settings.isSupported(this);
        findViewById(R.id.in_app_desc).setVisibility(proEnabled ? View.GONE : View.VISIBLE);

        findViewById(R.id.license_summary).setVisibility(web ? View.VISIBLE : View.GONE);
        findViewById(R.id.google_subs).setVisibility((!proEnabled || web) ? View.GONE : View.VISIBLE);

        ((TextView) findViewById(R.id.store_title)).setText(getString(R.string.google_play_store));
        ((TextView) findViewById(R.id.you_have)).setText(getString(R.string.current_sub));
        ((TextView) findViewById(R.id.cancel_anytime)).setText(getString(R.string.note_switch_sub));

        // Any failure while reading or showing the stored subscription, including a missing one,
        // hides the Play subscription card.
        try {
            Subscription subscription = (Subscription) prefs.getObject("subscription", Subscription.class);
            ((TextView) findViewById(R.id.current_sub)).setText(getString(subscription.getReadable()));
        } catch (Exception ignored) {
            findViewById(R.id.google_subs).setVisibility(View.GONE);
        }

        if (web) {
            findViewById(R.id.google).setVisibility(View.GONE);

            // Only NullPointerException is caught: a customer that cannot be read hides the
            // licence summary. Other exceptions are not caught here.
            try {
                LicenceManager.Customer customer = (LicenceManager.Customer) prefs.getObject("customer", LicenceManager.Customer.class);
                summary_firstName.setText(customer.firstName);
                summary_lastName.setText(customer.lastName);
                summary_mail.setText(customer.email);
            } catch (NullPointerException ignored) {
                findViewById(R.id.license_summary).setVisibility(View.GONE);
            }

            String licence = prefs.preferences.getString("licence_key", "");
            if (!licence.isEmpty()) summary_license.setText(licence);
            else findViewById(R.id.licenceArea).setVisibility(View.GONE);

            // An empty value hides the expiry row, "0" means the licence never expires, and
            // anything else must be eight digits in year, month, day order. A value that cannot be
            // parsed hides the row.
            String expires = prefs.preferences.getString("expire_date", "");
            if (!expires.isEmpty()) {
                if (expires.equals("0")) summary_duration.setText(getString(R.string.never));
                else {
                    SimpleDateFormat showFormat = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
                    SimpleDateFormat input = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        Date expireDate = input.parse(expires);
                        long diff = expireDate.getTime() - new Date().getTime();
                        // toDays truncates toward zero, so 10 days and 23 hours counts as 10 and
                        // shows red. A date already passed gives zero or less and is red as well.
                        long dayCount = TimeUnit.MILLISECONDS.toDays(diff);

                        summary_duration.setText(showFormat.format(expireDate));
                        summary_duration.setTextColor(ContextCompat.getColor(this, dayCount <= 10 ? R.color.accentRed : android.R.color.white));
                    } catch (ParseException ignore) {
                        findViewById(R.id.expiresArea).setVisibility(View.GONE);
                    }
                }
            } else findViewById(R.id.expiresArea).setVisibility(View.GONE);
        }

        // Store purchases are only offered for store installs without known billing-cracking tools.
        if (CommonUtils.isInstalledFromStore(this)) {
            PackageManager pm = getPackageManager();
            // Store billing is set up only when none of these packages is installed and the app
            // came from the store. If either check fails, the store section is hidden and
            // billingClient stays null, so querySkuDetails returns without calling its handler.
            if (!CommonUtils.isPackageInstalled("ru.aaaaaaad.installer", pm) && !CommonUtils.isPackageInstalled("ru.sxbuIDfx.pFSOyagrF", pm) && !CommonUtils.isPackageInstalled("ru.HUounqZv.qGDvALdrY", pm) && !CommonUtils.isPackageInstalled("ru.yFarPSsi.lSWLCBgGE", pm) && !CommonUtils.isPackageInstalled("ru.auLSaZJK.OldqqVPqY", pm) && !CommonUtils.isPackageInstalled("ru.HvZVLLax.FuBLzbTId", pm) && !CommonUtils.isPackageInstalled("ru.FxCVdppm.yVDnvQgJU", pm) && !CommonUtils.isPackageInstalled("ru.oCHfhtgN.LaiQlIeIK", pm) && !CommonUtils.isPackageInstalled("ru.ohHbeFjR.uZvxvLPnK", pm) && !CommonUtils.isPackageInstalled("ru.oSFnVIfs.fUUFExgWn", pm) && !CommonUtils.isPackageInstalled("ru.PDOIPrWH.abjKeIKLW", pm) && !CommonUtils.isPackageInstalled("ru.UaLzEHLI.yXTTBtSFW", pm) && !CommonUtils.isPackageInstalled("ru.uBVJgfKc.udsaLjziD", pm) && !CommonUtils.isPackageInstalled("com.chelpus.lackypatch", pm) && !CommonUtils.isPackageInstalled("com.dimonvideo.luckypatcher", pm) && !CommonUtils.isPackageInstalled("com.luckypatchers.luckypatcherinstaller", pm) && !CommonUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.LACK", pm) && !CommonUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.COIN", pm) && !CommonUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.LOCK", pm) && !CommonUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.CRAC", pm) && !CommonUtils.isPackageInstalled("com.android.vending.billing.InAppBillingService.COIO", pm)) {
                PurchaseUpdateListener purchaseUpdateListener = new PurchaseUpdateListener(this);
                c.b.a.a.d_2 client = new c.b.a.a.d_2(null, this, purchaseUpdateListener);
                billingClient = client;
                client.e(new BillingSetupListener(this));
            } else findViewById(R.id.google).setVisibility(View.GONE);
        } else findViewById(R.id.google).setVisibility(View.GONE);
        // The licence-key area is shown whether or not store billing is available.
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
        // Touch is disabled, so the panel opens and closes only through the click listeners and
        // the back key.
        slidingLayout.setTouchEnabled(false);

        DeviceStatus deviceStatus = DeviceStatus.instance;
        // Preferences are created on the shared DeviceStatus instance the first time they are
        // needed. LicenceManager below depends on them being set.
        if (deviceStatus.preferences == null) {
            deviceStatus.preferences = b.q.a_2.t(deviceStatus);
        }
        Preferences preferences = deviceStatus.preferences;
        licenceManager = new LicenceManager(this, preferences, this);

        findViewById(R.id.licenseKey).setOnClickListener(new PanelToggleListener(this));
        findViewById(R.id.activate).setOnClickListener(new LicenseRequestListener(this));
        findViewById(R.id.registerButton).setOnClickListener(new RegisterClick(this));
        notUserButton.setOnClickListener(new NotUserClick(this));
        findViewById(R.id.activateButton).setOnClickListener(new ActivateButtonClick(this));
        findViewById(R.id.blankArea1).setOnClickListener(new BlankAreaClick1(this));
        findViewById(R.id.blankArea2).setOnClickListener(new BlankAreaClick2(this));
        findViewById(R.id.blankArea3).setOnClickListener(new BlankAreaClick3(this));
        findViewById(R.id.blankArea4).setOnClickListener(new BlankAreaClick4(this));
        findViewById(R.id.blankArea5).setOnClickListener(new BlankAreaClick5(this));
        findViewById(R.id.blankArea6).setOnClickListener(new BlankAreaClick6(this));
        findViewById(R.id.close1).setOnClickListener(new InAppCollapseClick(this));
        findViewById(R.id.close2).setOnClickListener(new InAppCollapseClickB(this));
        findViewById(R.id.close3).setOnClickListener(new InAppCollapseClickC(this));
        findViewById(R.id.close4).setOnClickListener(new InAppCollapseClickD(this));
        findViewById(R.id.close5).setOnClickListener(new InAppCollapseClickE(this));
        findViewById(R.id.close).setOnClickListener(new InAppCollapseClickF(this));
        findViewById(R.id.validateButton).setOnClickListener(new EmailCustomerLookupClick(this));
        findViewById(R.id.buy).setOnClickListener(new BuyLicenseClick(this));
    }

    /**
     * Does nothing when billingClient is null. Otherwise every outcome reaches the handler: not
     * ready gives s.l, an empty type gives s.f, a null list gives s.e, and a request that could
     * not be scheduled gives client.f(). An empty SKU string inside the list throws
     * IllegalArgumentException instead of reporting.
     */
    public static void querySkuDetails(final SettingsInApp mActivity, final i mFlowParams, Subscription subscription) {
        if (mActivity.billingClient != null) {
            SkuDetailsHandler onSkuDetailsResponseListener = new SkuDetailsHandler(mActivity, subscription, mFlowParams);
            c.b.a.a.d_2 billingClient = (c.b.a.a.d_2) mActivity.billingClient;
            if (!billingClient.d()) {
                onSkuDetailsResponseListener.b(s.l, null);
            } else {
                String skuType = mFlowParams.a;
                List<String> skusList = mFlowParams.b;
                if (TextUtils.isEmpty(skuType)) {
                    a_2.b("BillingClient", "Please fix the input params. SKU type can't be empty.");
                    onSkuDetailsResponseListener.b(s.f, null);
                } else if (skusList != null) {
                    List<u> skuWithOfferList = new ArrayList<>();
                    for (String skuWithOffer : skusList) {
                        if (TextUtils.isEmpty(skuWithOffer)) {
                            throw new IllegalArgumentException("SKU must be set.");
                        }
                        skuWithOfferList.add(new u(skuWithOffer));
                    }

                    // The lookup gets a 30000 ms limit, and x is given the same handler.
                    if (billingClient.h(new n(billingClient, skuType, skuWithOfferList, onSkuDetailsResponseListener), 30000L, new x(onSkuDetailsResponseListener)) == null) {
                        onSkuDetailsResponseListener.b(billingClient.f(), null);
                    }
                } else {
                    a_2.b("BillingClient", "Please fix the input params. The list of SKUs can't be empty - set SKU list or SkuWithOffer list.");
                    onSkuDetailsResponseListener.b(s.e, null);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A failure while shutting down the billing client is swallowed so that
        // licenceManager.destroy() still runs.
        try {
            if (billingClient != null)
                billingClient.b();
        } catch (Throwable ignored) {
        }
        if (licenceManager != null) licenceManager.destroy();
    }

    @Override
    public void onBackPressed() {
        // With the panel open, back clears the form and collapses the panel instead of leaving.
        // Only when it is already collapsed does back fall through to g.a().
        if (slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            resetFields();
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else g.a();
    }

    @Override
    public void showLicenceStatus(LicenceManager.LicenceStatus status) {
        // Statuses without their own case, and any added later, show the generic try-again text.
        switch (status) {
            default:
                summaryError.setText(R.string.try_again_later);
                break;
            case INVALID:
                summaryError.setText(R.string.license_not_valid);
                break;
            case EXPIRED:
                summaryError.setText(R.string.license_expired);
                break;
            case LIMIT_REACHED:
                summaryError.setText(R.string.limit_reached);
                break;
            case SERVER:
                summaryError.setText(R.string.license_validation_error);
                break;
            case SERVER_OFFLINE:
                summaryError.setText(R.string.license_server_error);
                break;
        }
        // The loading view fades out and the error view fades in, both over 200 ms.
        CommonUtils.animateVisibility(loadingView, 200, false);
        CommonUtils.fadeIn(errorView, 200);
    }

    @Override
    public void showLicenceInfo(JSONObject info, boolean purchase) {
        // Customer and licence fields are read in two separate blocks, so a JSON error in one
        // still lets the other fill in. Within a block, an error leaves the fields after the
        // failing key unchanged.
        try {
            JSONObject customer = info.getJSONObject("customer");

            summaryFirstName.setText(customer.getString("firstName"));
            summaryLastName.setText(customer.getString("lastName"));
            summaryMail.setText(customer.getString("email"));

            notUserButton.setText(String.format(getString(R.string.licence_nout_user), customer.getString("firstName")));
            // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
            // purchase.
            notUserButton.setVisibility(purchase ? View.VISIBLE : View.INVISIBLE);
            notUserButton.setEnabled(purchase);

        } catch (JSONException ignored) {
        }

        try {
            JSONObject licence = info.getJSONObject("licence");

            summaryLicense.setText(licence.getString("id"));

            // Activations count as red once they reach deviceVolume, for example 3/3 or 4/3. A
            // non-numeric value makes getInt throw, which skips the duration fields below.
            summaryActivations.setText(String.format("%s/%s", info.getString("activations"), licence.getString("deviceVolume")));
            summaryActivations.setTextColor(ContextCompat.getColor(this, info.getInt("activations") >= licence.getInt("deviceVolume") ? R.color.accentRed : android.R.color.white));

            ((TextView) findViewById(R.id.t_duration)).setText(licenceManager.pendingActivation ? R.string.will_duration : R.string.duration);
            // A licenceDuration of 0 means the licence never expires; any other value shows the
            // server's expireDate text as it is.
            summaryDuration.setText(licence.getInt("licenceDuration") == 0 ? getString(R.string.never) : info.getString("expireDate"));
        } catch (JSONException ignored) {
        }

        CommonUtils.animateVisibility(loadingView, 200, false);
        CommonUtils.fadeIn(summaryView, 200);
    }

    @Override
    public void showThankYouDialog() {
        // The form is reset and the panel collapsed before the dialog appears, so closing the
        // dialog leaves a clean screen.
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
                // Restart opens Home and finishAffinity closes every activity in this task, so the
                // new state is read from scratch.
                startActivity(new Intent(SettingsInApp.this, Home.class));
                finishAffinity();
            }
        });
        builder.show();
    }

    /**
     * An empty SKU marks all four plans. "inapp" marks only lifetime, and "subs" marks year,
     * three-month and month. The plan already owned shows already_owned, the others
     * error_occurred, and each marked plan loses its click listener so no purchase can start from
     * it.
     */
    public final void updatePriceViews(String SKU) {
        Subscription plan = getSubscription(this);
        if (SKU.isEmpty() || SKU.equals(skuLifetime) || SKU.equals("inapp")) {
            TextView mLPrice = findViewById(R.id.mLPrice);
            mLPrice.setText(plan == Subscription.Lifetime ? R.string.already_owned : R.string.error_occurred);
            mLPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubL).setOnClickListener(null);
        }

        if (SKU.isEmpty() || SKU.equals(skuYear) || SKU.equals("subs")) {
            TextView mYPrice = findViewById(R.id.mYPrice);
            mYPrice.setText(plan == Subscription.Year ? R.string.already_owned : R.string.error_occurred);
            mYPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            findViewById(R.id.mBuySubY).setOnClickListener(null);
            // The trial hint only belongs to the yearly plan, so it is hidden together with that
            // price.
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

    // Builds the buy intent for the given SKU and starts the Play billing flow.
    public void launchBillingFlow(SkuDetails skuDetails) {
        ArrayList<SkuDetails> skuDetailsParamsList = new ArrayList<>();
        skuDetailsParamsList.add(skuDetails);

        if (skuDetailsParamsList.isEmpty()) {
            throw new IllegalArgumentException("SkuDetails must be provided.");
        }
        // A null skuDetails throws IllegalArgumentException here, before the client is touched.
        for (SkuDetails skuDetailsParams : skuDetailsParamsList) {
            if (skuDetailsParams == null) {
                throw new IllegalArgumentException("SKU cannot be null.");
            }
        }
        if (skuDetailsParamsList.size() > 1) {
            SkuDetails oldDetails = skuDetailsParamsList.get(0);
            String newSkuType = oldDetails.b();

            for (int i = 0; i < skuDetailsParamsList.size(); i++) {
                SkuDetails skuDetailsParams = skuDetailsParamsList.get(i);
                if (!newSkuType.equals("play_pass_subs") && !skuDetailsParams.b().equals("play_pass_subs") && !newSkuType.equals(skuDetailsParams.b())) {
                    throw new IllegalArgumentException("SKUs should have the same type.");
                }
            }

            String newPackageName = oldDetails.c();
            for (int i = 0; i < skuDetailsParamsList.size(); i++) {
                SkuDetails skuDetailsParams = skuDetailsParamsList.get(i);
                if (!newSkuType.equals("play_pass_subs") && !skuDetailsParams.b().equals("play_pass_subs") && !newPackageName.equals(skuDetailsParams.c())) {
                    throw new IllegalArgumentException("All SKUs must have the same package name.");
                }
            }
        }
        f_2 billingFlowParams = new f_2();
        // a is true exactly when the first SKU has a non-empty package name. The check at 465
        // counts that as an extra param, so on a client without k such a SKU fails with s.g before
        // any request is built.
        billingFlowParams.a = !skuDetailsParamsList.get(0).c().isEmpty();
        billingFlowParams.b = null;
        billingFlowParams.e = null;
        billingFlowParams.c = null;
        billingFlowParams.d = null;
        billingFlowParams.f = 0;
        billingFlowParams.g = skuDetailsParamsList;
        billingFlowParams.h = false;
        c.b.a.a.d_2 client = (c.b.a.a.d_2) billingClient;
        g_2 billingResult;
        // Every failure path stores its result and leaves this block through break launch. The
        // check after the block therefore sees billingResult however the block ends. Only a
        // started buy activity reaches s.k at 624.
        launch:
        {
            if (!client.d()) {
                billingResult = s.l;
                client.d.b.a.a(billingResult, null);
            } else {
                ArrayList<SkuDetails> skuDetailsList = new ArrayList<>();
                skuDetailsList.addAll(billingFlowParams.g);
                SkuDetails firstDetails = skuDetailsList.get(0);
                String skuType = firstDetails.b();
                if (skuType.equals("subs") && !client.h) {
                    a_2.b("BillingClient", "Current client doesn't support subscriptions.");
                    billingResult = s.n;
                    client.d.b.a.a(billingResult, null);
                } else {
                    String oldSku = billingFlowParams.c;
                    if (oldSku != null && !client.i) {
                        a_2.b("BillingClient", "Current client doesn't support subscriptions update.");
                        billingResult = s.o;
                        client.d.b.a.a(billingResult, null);
                    } else if ((billingFlowParams.h || billingFlowParams.b != null || billingFlowParams.e != null || billingFlowParams.f != 0 || billingFlowParams.a) && !client.k) {
                        a_2.b("BillingClient", "Current client doesn't support extra params for buy intent.");
                        billingResult = s.g;
                        client.d.b.a.a(billingResult, null);
                    } else if (skuDetailsList.size() > 1 && !client.p) {
                        a_2.b("BillingClient", "Current client doesn't support multi-item purchases.");
                        billingResult = s.p;
                        client.d.b.a.a(billingResult, null);
                    } else {
                        String skuNames = "";
                        for (int i = 0; i < skuDetailsList.size(); i++) {
                            String prefix = String.valueOf(skuNames);
                            String item = String.valueOf(skuDetailsList.get(i));
                            skuNames = c.b.b.a.a_2.i(new StringBuilder(prefix.length() + item.length()), prefix, item);
                            if (i < skuDetailsList.size() - 1) {
                                skuNames = String.valueOf(skuNames).concat(", ");
                            }
                        }
                        a_2.a("BillingClient", new StringBuilder(String.valueOf(skuNames).length() + 41 + skuType.length()).append("Constructing buy intent for ").append(skuNames).append(", item type: ").append(skuType).toString());
                        Future<?> future;
                        if (client.k) {
                            boolean apiVersion9Supported = client.l;
                            boolean pendingPurchasesEnabled = client.q;
                            String libraryVersion = client.b;
                            Bundle bundle = new Bundle();
                            bundle.putString("playBillingLibraryVersion", libraryVersion);
                            int prorationMode = billingFlowParams.f;
                            if (prorationMode != 0) {
                                bundle.putInt("prorationMode", prorationMode);
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.b)) {
                                bundle.putString("accountId", billingFlowParams.b);
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.e)) {
                                bundle.putString("obfuscatedProfileId", billingFlowParams.e);
                            }
                            if (billingFlowParams.h) {
                                bundle.putBoolean("vr", true);
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.c)) {
                                bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{billingFlowParams.c})));
                            }
                            if (!TextUtils.isEmpty(billingFlowParams.d)) {
                                bundle.putString("oldSkuPurchaseToken", billingFlowParams.d);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("oldSkuPurchaseId", null);
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("paymentsPurchaseParams", null);
                            }
                            // The pending-purchases flag is sent only when the client has both l
                            // and q.
                            if (apiVersion9Supported && pendingPurchasesEnabled) {
                                bundle.putBoolean("enablePendingPurchases", true);
                            }
                            ArrayList<String> skuDetailsTokens = new ArrayList<>();
                            ArrayList<String> offerIdTokens = new ArrayList<>();
                            ArrayList<String> offerIds = new ArrayList<>();
                            ArrayList<Integer> offerTypes = new ArrayList<>();
                            int count = skuDetailsList.size();
                            boolean hasOfferIdToken = false;
                            boolean hasOfferId = false;
                            boolean hasOfferType = false;
                            // Each of the three offer lists gets exactly one entry per SKU, empty
                            // or 0 when absent, so positions stay matched to skuDetailsList. A
                            // list is put in the bundle only if at least one of its entries is
                            // non-empty or non-zero.
                            for (int i = 0; i < count; i++) {
                                SkuDetails details = skuDetailsList.get(i);
                                if (!details.b.optString("skuDetailsToken").isEmpty()) {
                                    skuDetailsTokens.add(details.b.optString("skuDetailsToken"));
                                }
                                String json = details.a;
                                String offerIdToken = "";
                                // If the raw JSON cannot be parsed, the token stays empty instead
                                // of aborting the launch.
                                try {
                                    offerIdToken = new JSONObject(json).optString("offer_id_token");
                                } catch (JSONException ignored) {
                                }
                                String offerId = details.b.optString("offer_id");
                                int offerType = details.b.optInt("offer_type");
                                offerIdTokens.add(offerIdToken);
                                hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
                                offerIds.add(offerId);
                                hasOfferId |= !TextUtils.isEmpty(offerId);
                                offerTypes.add(offerType);
                                hasOfferType |= offerType != 0;
                            }
                            if (!skuDetailsTokens.isEmpty()) {
                                bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                            }
                            // If any SKU carries an offer-id token, the client needs n. Without it
                            // the launch stops here with s.h and nothing is sent.
                            if (hasOfferIdToken) {
                                if (!client.n) {
                                    billingResult = s.h;
                                    client.d.b.a.a(billingResult, null);
                                    break launch;
                                }
                                bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                            }
                            if (hasOfferId) {
                                bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
                            }
                            if (hasOfferType) {
                                bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
                            }
                            boolean hasPackageName;
                            if (!TextUtils.isEmpty(firstDetails.c())) {
                                bundle.putString("skuPackageName", firstDetails.c());
                                hasPackageName = true;
                            } else {
                                hasPackageName = false;
                            }
                            if (!TextUtils.isEmpty(null)) {
                                bundle.putString("accountName", null);
                            }
                            // The first SKU goes with the request as firstDetails. Only the
                            // remaining ones are listed here, each with its type at the same
                            // index. For example, three SKUs give two additionalSkus and two
                            // additionalSkuTypes.
                            if (skuDetailsList.size() > 1) {
                                ArrayList<String> additionalSkus = new ArrayList<>(skuDetailsList.size() - 1);
                                ArrayList<String> additionalSkuTypes = new ArrayList<>(skuDetailsList.size() - 1);
                                for (int i = 1; i < skuDetailsList.size(); i++) {
                                    additionalSkus.add(skuDetailsList.get(i).a());
                                    additionalSkuTypes.add(skuDetailsList.get(i).b());
                                }
                                bundle.putStringArrayList("additionalSkus", additionalSkus);
                                bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                            }
                            // The proxy package comes from the intent that opened this screen. If
                            // that package is not installed, the version is sent as "package not
                            // found" instead of throwing.
                            if (!TextUtils.isEmpty(getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                String proxyPackage = getIntent().getStringExtra("PROXY_PACKAGE");
                                bundle.putString("proxyPackage", proxyPackage);
                                try {
                                    bundle.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                } catch (PackageManager.NameNotFoundException e) {
                                    bundle.putString("proxyPackageVersion", "package not found");
                                }
                            }
                            // Picks the request version from client capabilities, first match
                            // wins. o together with a non-empty package name gives 15, otherwise l
                            // gives 9, otherwise h gives 7, otherwise 6. Because h is set false
                            // above, a client lacking both o and l always gets 6.
                            int apiVersion = client.o && hasPackageName ? 15 : client.l ? 9 : billingFlowParams.h ? 7 : 6;
                            future = client.h(new e0(client, apiVersion, firstDetails, skuType, billingFlowParams, bundle), 5000L, null);
                        } else {
                            future = oldSku != null ? client.h(new f0(client, billingFlowParams, firstDetails), 5000L, null)
                                    : client.h(new k(client, firstDetails, skuType), 5000L, null);
                        }
                        try {
                            // Waits at most 5000 ms for the buy-intent bundle, matching the limit
                            // given to client.h. A timeout or cancellation is reported as s.m, any
                            // other exception as s.l, and a non-zero response code is passed on
                            // unchanged.
                            Bundle buyIntentBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                            int responseCode = a_2.d(buyIntentBundle, "BillingClient");
                            a_2.e(buyIntentBundle, "BillingClient");
                            if (responseCode != 0) {
                                a_2.b("BillingClient", new StringBuilder(52).append("Unable to buy item, Error response code: ").append(responseCode).toString());
                                billingResult = new g_2();
                                billingResult.a = responseCode;
                                client.d.b.a.a(billingResult, null);
                                break launch;
                            }
                            // The pending buy intent is handed to ProxyBillingActivity. Starting
                            // it is the only path that ends with s.k.
                            Intent intent = new Intent(this, ProxyBillingActivity.class);
                            intent.putExtra("BUY_INTENT", (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT"));
                            startActivity(intent);
                        } catch (TimeoutException | CancellationException e) {
                            a_2.b("BillingClient", new StringBuilder(String.valueOf(skuNames).length() + 68).append("Time out while launching billing flow: ; for sku: ").append(skuNames).append("; try to reconnect").toString());
                            billingResult = s.m;
                            client.d.b.a.a(billingResult, null);
                            break launch;
                        } catch (Exception e) {
                            a_2.b("BillingClient", new StringBuilder(String.valueOf(skuNames).length() + 69).append("Exception while launching billing flow: ; for sku: ").append(skuNames).append("; try to reconnect").toString());
                            billingResult = s.l;
                            client.d.b.a.a(billingResult, null);
                            break launch;
                        }
                        billingResult = s.k;
                    }
                }
            }
        }
        // A result code of 7 triggers re-verification of stored purchases. Every other result,
        // success included, ends here with no further action.
        if (billingResult.a == 7) {
            Billing.verifyPurchases(this, false, null);
        }
    }

    /**
     * Clears all six input fields and returns to the enter view, hiding every other step. Each
     * animation runs 200 ms.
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
