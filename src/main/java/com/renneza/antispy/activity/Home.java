/*
 * Main screen of the app: it shows the device's threat state as three status icons with counts,
 * rotating glow rings and a scan button, and switches between a compact status view and an
 * expanded details list. It binds to the background service at start, reads all results and counts
 * from the shared DeviceStatus instance, and rebuilds the list from it after each scan or removal.
 * The flags scanning and detailsOpen drive most methods: startScan and stopScan move between idle
 * and scanning, openDetails and closeSettings between the compact and expanded views. Removing an
 * app runs through uninstallApp, onActivityResult and showUninstallRetry, which share
 * pendingPackage, pendingPosition and pendingSettingsReturn across the system screens they launch.
 */
package com.renneza.antispy.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.safetynet.SafetyNet;

import app.util.CommonUtils;
import app.activity.Billing;
import app.activity.DeviceStatusClickListener;
import app.breach.DialogBuilder;
import app.breach.ToastHelper;
import app.details.adapter.DetailsAdapter;
import app.details.adapter.LogRow;
import app.listeners.HomeActionClickListener;
import app.listeners.HomeContext;
import app.listeners.HomeFadeAnimatorListener;
import app.listeners.HomeHolder;
import app.listeners.HomeRefreshClickListener;
import app.listeners.HomeScanClickListener;
import app.listeners.HomeSettingsClickListener;
import app.listeners.HomeStatusClickListener;
import app.listeners.HomeTimerTask;
import app.listeners.HomeTouchListener;
import app.listeners.OpenSecurityClickListener;
import app.listeners.OpenSettingsClickListener;
import app.listeners.SheetCloseClickListener;
import app.listeners.security.SecurityAuditCountListener;
import app.signature.database.SignatureManager;
import app.scan.task.ScanManager;
import app.update.UpdateChecker;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.service.BackgroundService;
import com.renneza.antispy.utility.view.MainButton;
import com.renneza.antispy.utility.view.StatusImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Also serves as the listener for the results adapter built in refreshDetailsList; the promotion
 * adapter is given null instead, so its rows have no listener.
 */
public class Home extends Billing implements DetailsAdapter.Listener {
    public static final int DEFAULT_INDEX;

    static {
        // Passed to startAuthentication at the start of onCreate.
        DEFAULT_INDEX = 0;
    }

    /**
     * Set only in onServiceConnected and cleared on disconnect, so it is null until the
     * asynchronous bind completes; startManualScan rebinds when it finds null.
     */
    public BackgroundService service;
    /**
     * The same instance is given to bindService and unbindService, so the unbind in onDestroy
     * matches the bind made in startAndBindService.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BackgroundService.BackgroundBinder binder = (BackgroundService.BackgroundBinder) service;
            Home.this.service = binder.getService();
            // The service gets only a weak reference, so the activity can still be collected after
            // it is destroyed while the service keeps running.
            binder.getService().homeActivity = new WeakReference<>(Home.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field lets startManualScan notice the lost connection and bind again.
            service = null;
        }
    };
    public AppCompatImageView settingsButton;
    public AppCompatImageView backButton;
    public boolean resetPending = false;
    /**
     * Set together with a new animationDuration so the inner and third glow animators apply the
     * new duration at their next repeat rather than mid-turn.
     */
    public boolean durationChanged = false;
    /**
     * Rotation period in milliseconds: 5000 when idle, 2500 while scanning, so the rings spin
     * twice as fast during a scan.
     */
    public int animationDuration = 5000;
    public boolean scanning = false;
    /**
     * True from openDetails until closeSettings; stopScan and setScanProgress return early while
     * it is set, and updateStatusCounts treats icons differently.
     */
    public boolean detailsOpen = false;
    /**
     * Set only when the settings screen is opened from a failed bulk uninstall (request 330), so
     * the return with request 340 can offer to continue with the next app.
     */
    public boolean pendingSettingsReturn = false;
    /**
     * Package whose uninstall is in progress; an empty string together with pendingPosition -1
     * means none is pending.
     */
    public String pendingPackage = "";
    public int pendingPosition = -1;
    public boolean active = false;

    public StatusImage safeStatus, warningStatus, threatStatus;
    public LinearLayout detailsView;
    public RelativeLayout animationLayout;
    public RelativeLayout contentLayout;
    public LinearLayout banner;
    public RecyclerView detailsList;
    public DetailsAdapter detailsAdapter;
    public DetailsAdapter promoAdapter;
    public TextView infoText;
    public TextView percentText;
    public AppCompatImageView logo;
    public ImageView shield;
    public MainButton scanButton;
    public TextView numText;
    public ImageView glow;
    public ImageView glowInner;
    public ImageView glowThird;
    public RelativeLayout securityLayout;
    public GestureDetector gestureDetector;
    public UpdateChecker updater;

    /**
     * Which top control slidePanels brings on screen: Back shows only the back button, Settings
     * shows the settings button and security layout, Security shows only the security layout.
     */
    public enum Panel {Back, Settings, Security}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_content);
        shouldAnimateClose = false;
        startAuthentication(DEFAULT_INDEX);

        // The failure of anything in the purchase check is caught so the rest of the screen is
        // still built.
        try {
            DeviceStatus status = DeviceStatus.instance;
            View.OnClickListener proListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The old value is kept so the glows change only on an actual switch:
                        // false to true starts the inner ring (and the third one when the upgrade
                        // check passes), true to false hides them, and an unchanged value does
                        // nothing, which avoids starting a second animator on the same view.
                        boolean tmp = proEnabled;
                        proEnabled = DeviceStatus.instance.proVersion;

                        if (tmp && !proEnabled) {
                            glowInner.setVisibility(View.GONE);
                            if (isGovUpgrade(Home.this)) {
                                glowThird.setVisibility(View.GONE);
                            }
                        } else if (!tmp && proEnabled) {
                            animateGlowInner();
                            if (isGovUpgrade(Home.this)) {
                                animateGlowThird();
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            };
            // Purchases are only queried once per process
            if (!status.purchasesChecked) {
                // The flag is set before the check starts, not in its callback, so an activity
                // recreated while the check is still running does not start another.
                status.purchasesChecked = true;
                Billing.verifyPurchases(status.getApplicationContext(), true, new DeviceStatusClickListener(status, proListener));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears every notification this app has posted once the main screen opens; a failure
            // here is ignored.
            notificationManager.cancelAll();
        } catch (Exception e) {
            // ignore
        }

        // Binding is asynchronous, so service stays null for now; nothing below depends on it.
        startAndBindService();

        backButton = findViewById(R.id.mBack);
        // Starts 200 pixels up, the same hidden offset slidePanels uses, so it only comes into
        // view when slidePanels(Panel.Back) moves it to 0.
        backButton.setTranslationY(-200);
        backButton.setOnClickListener(new HomeRefreshClickListener(this));

        settingsButton = findViewById(R.id.mSettings);
        settingsButton.setOnClickListener(new OpenSettingsClickListener(this));

        securityLayout = findViewById(R.id.mSecurity);
        securityLayout.setOnClickListener(new OpenSecurityClickListener(this));

        gestureDetector = new GestureDetector(this, new HomeContext(this));

        findViewById(R.id.swipe).setOnTouchListener(new HomeTouchListener(this));

        infoText = findViewById(R.id.mInfo);

        logo = findViewById(R.id.mLogo);
        contentLayout = findViewById(R.id.mContent);
        banner = findViewById(R.id.mBanner);
        // detailsList must be found before refreshDetailsList runs below, which sets its adapter.
        detailsList = findViewById(R.id.mDetails);
        detailsView = findViewById(R.id.mDetailsView);
        animationLayout = findViewById(R.id.mAnimation);

        // Vertical list; a fixed size and a cache of 20 rows spare layout passes and rebinding
        // while scrolling.
        detailsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        detailsList.setItemViewCacheSize(20);
        detailsList.setHasFixedSize(true);

        // Filled only for non-pro users, and each entry only when none of the package names
        // checked for it is installed, so a product with several editions is offered only when no
        // edition is present. With pro enabled it stays empty.
        ArrayList<DetailsAdapter.Item> promoteApps = new ArrayList<>();

        if (!proEnabled) {
            if (!CommonUtils.isPackageInstalled("com.renneza.firewall", getPackageManager())) {
                LogRow app = new LogRow(R.mipmap.ic_app_firewall,
                        "Firewall Android", getString(R.string.app_firewall_desc),
                        "com.renneza.firewall", "https://www.vendor.example/en/products/firewall-android");
                promoteApps.add(new DetailsAdapter.Item(app));
            }

            if (!CommonUtils.isPackageInstalled("com.projectstar.ishredder.android.standard", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.ishredder.pro", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.ishredder.ent", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.ishredder.mil", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.ishredder.gov", getPackageManager())) {
                LogRow app = new LogRow(R.mipmap.ic_app_ishredder,
                        "iShredder Android", getString(R.string.app_ishredder_desc),
                        "com.projectstar.ishredder.android.standard", "https://www.vendor.example/en/products/ishredder-android");
                promoteApps.add(new DetailsAdapter.Item(app));
            }

            if (!CommonUtils.isPackageInstalled("com.renneza.ilockersecurenotes", getPackageManager())) {
                LogRow app = new LogRow(R.mipmap.ic_app_ilocker,
                        "iLocker Android", getString(R.string.app_ilocker_desc),
                        "com.renneza.ilockersecurenotes", "https://www.vendor.example/en/products/ilocker-secure-notes");
                promoteApps.add(new DetailsAdapter.Item(app));
            }

            if (!CommonUtils.isPackageInstalled("com.renneza.cameraguardfree", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.cameraguardprofessional", getPackageManager())) {
                LogRow app = new LogRow(R.mipmap.ic_app_camera,
                        "Camera Guard Android", getString(R.string.app_camera_desc),
                        "com.renneza.cameraguardfree", "https://www.vendor.example/en/products/camera-guard-android");
                promoteApps.add(new DetailsAdapter.Item(app));
            }

            if (!CommonUtils.isPackageInstalled("com.renneza.microguardfree", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.microguardprofessional", getPackageManager())) {
                LogRow app = new LogRow(R.mipmap.ic_app_micro,
                        "Micro Guard Android", getString(R.string.app_micro_desc),
                        "com.renneza.microguardfree", "https://www.vendor.example/en/products/micro-guard");
                promoteApps.add(new DetailsAdapter.Item(app));
            }
        }
        // Built before refreshDetailsList, which picks it when DeviceStatus has no results.
        promoAdapter = new DetailsAdapter(this, promoteApps, null);
        refreshDetailsList();

        numText = findViewById(R.id.mNumText);

        glow = findViewById(R.id.mGlow);
        glowInner = findViewById(R.id.mGlowInner);
        glowThird = findViewById(R.id.mGlowThird);

        // Each status image is tinted for its level: safe, warning and threat.
        safeStatus = findViewById(R.id.mSafe);
        safeStatus.setTint(DeviceStatus.ThreatLevel.Safe);

        warningStatus = findViewById(R.id.mWarning);
        warningStatus.setTint(DeviceStatus.ThreatLevel.Warning);

        threatStatus = findViewById(R.id.mThreats);
        threatStatus.setTint(DeviceStatus.ThreatLevel.Threat);

        // One listener serves both the warning and threat icons; the safe icon gets none.
        HomeActionClickListener clickListener = new HomeActionClickListener(this);
        warningStatus.clickableArea.setOnClickListener(clickListener);
        threatStatus.clickableArea.setOnClickListener(clickListener);

        // The outer ring rotates 0 to 360 degrees forever; the linear interpolator keeps the speed
        // constant across the loop boundary. Its duration is taken from animationDuration now,
        // 5000 ms.
        ObjectAnimator animGlow = ObjectAnimator.ofFloat(glow, View.ROTATION, 0, 360);
        animGlow.setDuration(animationDuration);
        animGlow.setRepeatCount(ValueAnimator.INFINITE);
        animGlow.setInterpolator(new LinearInterpolator());
        animGlow.addListener(new HomeFadeAnimatorListener(this, animGlow));
        animGlow.start();

        // Both are called unconditionally because each hides its view when its own condition is
        // false.
        animateGlowInner();
        animateGlowThird();

        // scanning and detailsOpen are both false here, so each icon fades to full opacity if it
        // has a count and to 0.2 if not.
        updateStatusCounts();

        percentText = findViewById(R.id.mPercent);

        shield = findViewById(R.id.mShield);
        shield.setOnClickListener(new HomeScanClickListener(this));

        scanButton = findViewById(R.id.mScan);
        scanButton.setMode(DeviceStatus.instance.getButtonState());
        scanButton.buttonView.setOnClickListener(new HomeStatusClickListener(this));

        Handler handler = new Handler(Looper.getMainLooper());
        try {
            // The listener gets a Handler on the main looper; failure to install it is ignored so
            // the screen still opens.
            DeviceStatus.instance.listener = new HomeTimerTask(this, handler);
        } catch (Throwable t) {
            // Ignore
        }

        // Store installs may see a one-time promotion dialog: only when the installer is the
        // Google Play Store, pro is off, and both the "promote" and "trial" preferences are true
        // (both default true). Other installs run the update check instead.
        if (CommonUtils.isInstalledFromStore(this)) {
            if (CommonUtils.getInstallerPackageName2(this).equals("com.android.vending") && !proEnabled
                    && prefs.preferences.getBoolean("promote", true) && prefs.preferences.getBoolean("trial", true)) {
                // Cleared before the dialog is shown, so it appears at most once even if the user
                // dismisses it or the app is closed.
                prefs.setBoolean("promote", false);

                View promoView = LayoutInflater.from(this).inflate(R.layout.fragment_promote, null);

                DialogBuilder builder = new DialogBuilder(this);
                ((ImageView) builder.view.findViewById(R.id.iconPromote)).setImageResource(R.mipmap.ic_launcher_round);
                builder.view.findViewById(R.id.iconPromote).setVisibility(View.VISIBLE);
                // Padding of 25, 28, 25 and 10 dp, each converted to pixels for the device
                // density.
                builder.view.findViewById(R.id.mTitleNormal).setPadding(CommonUtils.dpToPx(builder.getContext(), 25),
                        CommonUtils.dpToPx(builder.getContext(), 28),
                        CommonUtils.dpToPx(builder.getContext(), 25),
                        CommonUtils.dpToPx(builder.getContext(), 10));
                builder.viewsContainer.addView(promoView);
                builder.show();

                // The buttons get the builder so their listeners can act on the dialog that was
                // just shown.
                promoView.findViewById(R.id.b_try).setOnClickListener(new HomeSettingsClickListener(this, builder));
                promoView.findViewById(R.id.clear).setOnClickListener(new SheetCloseClickListener(this, builder));
            }
        } else {
            // Kept in a field so onDestroy can cancel the check.
            updater = new UpdateChecker(this);
            updater.checkForUpdate(false, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (updater != null) {
            // Marks the checker cancelled and drops its queued requests tagged "tag_updater", so
            // no update response is handled after the activity is gone.
            updater.cancelled = true;
            UpdateChecker.getRequestQueue(updater.context).cancelAll("tag_updater");
        }

        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, for
            // example if the activity is destroyed before binding succeeded.
            unbindService(serviceConnection);
        } catch (IllegalArgumentException ignore) {
            // Service wasn't bound
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hidden on every resume before a new verify-apps query; the query result goes to the
        // listener together with a HomeHolder for this activity.
        numText.setVisibility(View.GONE);

        HomeHolder holder = new HomeHolder(this);
        // The Context form: the Activity form would hold the task for a "get Play services" dialog.
        SafetyNet.getClient(getApplicationContext()).isVerifyAppsEnabled().addOnCompleteListener(new SecurityAuditCountListener(Home.this, holder));
    }

    /**
     * Joins the results in a fixed order of threats, suspicious apps, settings and then warnings,
     * and always makes a new results adapter, even when the promotion list is shown because
     * DeviceStatus has no results. Later removeItem calls therefore act on the adapter built from
     * the latest results.
     */
    public void refreshDetailsList() {
        ArrayList<DetailsAdapter.Item> logs = new ArrayList<>(DeviceStatus.instance.threatResults.values());
        logs.addAll(DeviceStatus.instance.suspiciousResults.values());
        logs.addAll(DeviceStatus.instance.settingResults.values());
        logs.addAll(DeviceStatus.instance.warningResults.values());
        detailsAdapter = new DetailsAdapter(this, logs, this);
        detailsList.setAdapter(DeviceStatus.instance.hasNoResults() ? promoAdapter : detailsAdapter);
    }

    /**
     * Reverses openDetails: it shows the settings and security controls, shrinks the list from
     * weight 100 to 20 while the content grows from 0 to 80 over 400 ms, and then scrolls the list
     * back to the top. Nothing happens if the details are already closed.
     */
    public final void closeSettings() {
        if (detailsOpen) {
            slidePanels(Panel.Settings);
            CommonUtils.fadeOut(detailsView, 400, true);
            CommonUtils.animateWeight(contentLayout, 0, 80, 400, null);
            CommonUtils.animateWeight(detailsView, 100, 20, 400, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailsList.scrollToPosition(0);
                }
            });
            // Fading with appear false ends in updateStatusCounts, which shows all three icons
            // again at full or dimmed opacity.
            animateStatusIcons(false);

            scanButton.setMode(DeviceStatus.instance.getButtonState());
            // The scan button may have been faded out by openDetails or refreshLayout when there
            // was nothing to fix.
            if (scanButton.getVisibility() != View.VISIBLE) {
                CommonUtils.fadeIn(scanButton, 200);
            }

            // The 200 ms delay lets the status icons fade first; animationLayout is scaled back to
            // 1 because openDetails shrank it to 0.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.fadeIn(logo, 300);
                    CommonUtils.fadeIn(infoText, 300);

                    animationLayout.animate().scaleX(1f).scaleY(1f);
                    CommonUtils.fadeIn(animationLayout, 300);
                }
            }, 200);

            // Cleared after the animations start; updateStatusCounts runs only when the 200 ms
            // icon fade ends, so it already sees false and restores the compact-view state.
            detailsOpen = false;
        }
    }

    /**
     * Does nothing while the details are open or no scan is running. It restores the idle ring
     * speed, title and shield, hides the percentage and rebuilds the list. With reset true only
     * the counts are updated; otherwise the details view opens with the new results.
     */
    public void stopScan(boolean reset) {
        if (detailsOpen) {
            return;
        }

        if (scanning) {
            scanButton.setMode(DeviceStatus.instance.getButtonState());

            // Back to the 5000 ms idle period, applied by the glow listeners at their next repeat
            // because durationChanged is set.
            animationDuration = 5000;
            resetPending = true;
            durationChanged = true;

            infoText.setText(getString(R.string.device_status));
            infoText.setAlpha(1f);
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            CommonUtils.fadeIn(shield, 300);
            CommonUtils.fadeOut(percentText, 300, true);

            refreshDetailsList();

            // Cleared before updateStatusCounts so the warning and threat icons can become
            // clickable again.
            scanning = false;

            if (reset) {
                updateStatusCounts();
            } else {
                openDetails();
            }
        }
    }

    /**
     * All three icons fade out over 200 ms, and the listener on the threat icon's fade decides
     * what comes back. With appear true only the relevant icons return: safe when there are no
     * results, warning when there are warnings, threat when threats plus suspicious apps exceed
     * zero. With appear false all of them are restored by updateStatusCounts.
     */
    public final void animateStatusIcons(boolean appear) {
        CommonUtils.fadeOut(safeStatus, 200, true);
        CommonUtils.fadeOut(warningStatus, 200, true);
        CommonUtils.fadeOut(threatStatus, 200, true).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (appear) {
                    setStatusVisible(DeviceStatus.instance.hasNoResults(), safeStatus);
                    setStatusVisible(DeviceStatus.instance.warnings.size() > 0, warningStatus);
                    setStatusVisible((DeviceStatus.instance.threats.size() + DeviceStatus.instance.suspicious.size()) > 0, threatStatus);
                } else {
                    updateStatusCounts();
                }
            }

            // Shown icons are made non-clickable while the details are open; hidden ones become
            // GONE and take no space.
            public final void setStatusVisible(boolean enabled, View view) {
                if (enabled) {
                    view.setClickable(false);
                    CommonUtils.fadeInTo(view, 200, 1f);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * For an installed package it records the pending package and row, then opens the system
     * uninstall screen. EXTRA_RETURN_RESULT makes the result code report success, and the request
     * code is 320 for a threat and 330 otherwise. A package that is already gone is dropped at
     * once from the results, the list and the layout.
     */
    public void uninstallApp(String packageName, int position, boolean isThreat) {
        if (CommonUtils.isPackageInstalled(packageName, getPackageManager())) {
            pendingPackage = packageName;
            pendingPosition = position;

            try {
                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                intent.setData(Uri.parse("package:" + packageName));
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                startActivityForResult(intent, isThreat ? 320 : 330);
            } catch (ActivityNotFoundException e) {
                // No uninstall screen on the device counts as a failed uninstall:
                // RESULT_CANCELED leads to the failure dialog.
                onActivityResult(isThreat ? 320 : 330, RESULT_CANCELED, null);
            }
        } else {
            DeviceStatus.instance.removeResult(packageName);
            detailsAdapter.removeItem(position);
            refreshLayout();
        }
    }

    /**
     * A running signature engine with a listener is told true and its listener cleared, so it is
     * notified only once and no dialog is shown. Otherwise the user is asked to confirm; a
     * BadTokenException from showing the dialog when the window is gone is ignored.
     */
    public final void confirmCancelScan() {
        try {
            SignatureManager engine = DeviceStatus.instance.getEngine();
            if (engine.running && engine.listener != null) {
                engine.listener.onResult(true);
                engine.listener = null;
                return;
            }
        } catch (Exception ignore) {
        }

        try {
            new DialogBuilder(this)
                    .setTitleText(getString(R.string.dialog_title_scan))
                    .setMessageText(getString(R.string.dialog_message_scan))
                    .setNegativeButtonText(getString(android.R.string.cancel), null)
                    .setPositiveButtonText(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If a scan task exists it is cancelled with interruption and cleared,
                            // and stopScan is not called here. Only when there was no task does
                            // the dialog reset the screen itself and cancel the notification with
                            // id 1003.
                            AsyncTask task = ScanManager.currentTask;
                            boolean cancelled;
                            if (task != null) {
                                task.cancel(true);
                                ScanManager.currentTask = null;
                                cancelled = true;
                            } else {
                                cancelled = false;
                            }
                            if (!cancelled) {
                                stopScan(true);

                                try {
                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancel(1003);
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        }
                    }).show();
        } catch (WindowManager.BadTokenException ignore) {
        }
    }

    /**
     * Called after a result is removed. Once nothing is left, pro users return to the compact
     * view, while others stay in the details view, which switches to the promotion list with the
     * banner, hides the scan button and shows only the safe icon. If results remain, only the
     * counts change.
     */
    public final void refreshLayout() {
        if (DeviceStatus.instance.hasNoResults()) {
            if (proEnabled) {
                closeSettings();
            } else {
                animateStatusIcons(true);
                banner.setVisibility(View.VISIBLE);
                detailsList.setAdapter(promoAdapter);
                CommonUtils.fadeOut(scanButton, 200, true);
            }
        } else {
            updateStatusCounts();
        }
    }

    /**
     * Icons with a count are shown at opacity 1 and empty ones dimmed to 0.2. While the details
     * are open, empty warning and threat icons are faded out instead, and the safe icon is only
     * touched when there are no results. For example, with the details closed, no scan running, 2
     * threats, 1 suspicious app and no warnings, the threat icon is opaque, shows "3" and is
     * clickable, while the warning icon is dimmed, shows no number and is not clickable.
     */
    public void updateStatusCounts() {
        if (!detailsOpen || DeviceStatus.instance.hasNoResults()) {
            CommonUtils.fadeInTo(safeStatus, 200, DeviceStatus.instance.hasNoResults() ? 1 : 0.2f);
        }

        int warnings = DeviceStatus.instance.warnings.size();

        if (!detailsOpen) {
            CommonUtils.fadeInTo(warningStatus, 200, warnings > 0 ? 1f : 0.2f);
        } else if (warnings == 0) {
            CommonUtils.fadeOut(warningStatus, 200, false);
        }
        warningStatus.showNumber(warnings > 0, String.valueOf(warnings));
        warningStatus.setClickable(!scanning && !detailsOpen && warnings > 0);

        int threats = DeviceStatus.instance.threats.size();
        int suspicious = DeviceStatus.instance.suspicious.size();
        int count = threats + suspicious;

        if (!detailsOpen) {
            CommonUtils.fadeInTo(threatStatus, 200, count > 0 ? 1f : 0.2f);
        } else if (count == 0) {
            CommonUtils.fadeOut(threatStatus, 200, false);
        }
        threatStatus.showNumber(count > 0, String.valueOf(count));
        threatStatus.setClickable(!scanning && !detailsOpen && (count) > 0);
    }

    /**
     * Ignored while the details are open; a progress of "42" is shown as "42%". The lint warning
     * about building text by concatenation is suppressed.
     */
    @SuppressLint("SetTextI18n")
    public void setScanProgress(String progress) {
        if (detailsOpen) {
            return;
        }
        percentText.setText(progress + "%");
    }

    /**
     * Each control moves to 0 to show it or to -200 to hide it above the screen, matching the
     * start offset set on the back button in onCreate.
     */
    public final void slidePanels(Panel panels) {
        CommonUtils.animateTranslationY(backButton, panels == Panel.Back ? 0 : -200);
        CommonUtils.animateTranslationY(securityLayout, panels == Panel.Back ? -200 : 0);
        CommonUtils.animateTranslationY(settingsButton, panels == Panel.Settings ? 0 : -200);
    }

    /**
     * Opens only once per closeSettings. The logo, title and animation fade out over 150 ms while
     * the animation layout shrinks to scale 0, and the list grows from weight 20 to 100 as the
     * content goes from 80 to 0 over 400 ms. Only the back button stays on top, and only the
     * relevant status icons come back.
     */
    public final void openDetails() {
        if (!detailsOpen) {
            detailsOpen = true;

            banner.setVisibility(DeviceStatus.instance.hasNoResults() ? View.VISIBLE : View.GONE);

            // INVISIBLE rather than GONE for pro users, so the layout keeps its space.
            findViewById(R.id.tryOtherApp).setVisibility(proEnabled ? View.INVISIBLE : View.VISIBLE);

            slidePanels(Panel.Back);

            CommonUtils.fadeOut(logo, 150, true);
            CommonUtils.fadeOut(infoText, 150, true);
            CommonUtils.fadeOut(animationLayout, 150, true);

            animationLayout.animate().scaleX(0f).scaleY(0f);
            CommonUtils.fadeIn(detailsView, 400);
            CommonUtils.animateWeight(contentLayout, 80, 0, 400, null);
            CommonUtils.animateWeight(detailsView, 20, 100, 400, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No action needed
                }
            });

            animateStatusIcons(true);

            // With nothing to fix the scan button is faded out; otherwise it switches to Fix mode.
            if (DeviceStatus.instance.hasNoResults()) {
                CommonUtils.fadeOut(scanButton, 200, true);
            } else {
                scanButton.setMode(MainButton.ButtonMode.Fix);
            }
        }
    }

    /**
     * Returns at once if a scan is already running, so a second tap cannot restart the UI state.
     */
    public final void startScan() {
        if (scanning) return;

        scanning = true;

        scanButton.setMode(MainButton.ButtonMode.Scan);

        // Half the idle period, so the inner and third rings turn twice as fast from their next
        // repeat.
        animationDuration = 2500;
        resetPending = true;
        durationChanged = true;

        infoText.setAlpha(0.6f);
        infoText.setText(getString(R.string.preparing_scan));
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        CommonUtils.fadeOut(shield, 300, true);

        percentText.setText("0%");
        CommonUtils.fadeIn(percentText, 300);
    }

    /**
     * Shown only when the upgrade check passes, otherwise hidden. It turns at 1.2 times
     * animationDuration (6000 ms idle, 3000 ms scanning) and fades to 0 over one second if
     * cancelled. Each call starts a new animator, so the pro listener in onCreate calls it only on
     * a false-to-true switch.
     */
    public final void animateGlowThird() {
        if (isGovUpgrade(this)) {
            glowThird.setVisibility(View.VISIBLE);

            ObjectAnimator animGlow = ObjectAnimator.ofFloat(glowThird, View.ROTATION, 0, 360);
            animGlow.setDuration((long) (animationDuration * 1.2));
            animGlow.setRepeatCount(ValueAnimator.INFINITE);
            animGlow.setInterpolator(new LinearInterpolator());
            animGlow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    glowThird.animate().alpha(0f).setDuration(1000);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (durationChanged) {
                        durationChanged = false;
                        animGlow.setDuration((long) (animationDuration * 1.2));
                    }
                    super.onAnimationRepeat(animation);
                }
            });
            animGlow.start();
        } else {
            glowThird.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only for pro users, otherwise hidden. It rotates from 360 to 0, opposite to the other
     * rings, at animationDuration and fades to 0 over one second if cancelled.
     */
    public final void animateGlowInner() {
        if (proEnabled) {
            glowInner.setVisibility(View.VISIBLE);

            ObjectAnimator animGlow = ObjectAnimator.ofFloat(glowInner, View.ROTATION, 360, 0);
            animGlow.setDuration(animationDuration * 1);
            animGlow.setRepeatCount(ValueAnimator.INFINITE);
            animGlow.setInterpolator(new LinearInterpolator());
            animGlow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    glowInner.animate().alpha(0f).setDuration(1000);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    if (durationChanged) {
                        durationChanged = false;
                        animGlow.setDuration(animationDuration * 1);
                    }
                    super.onAnimationRepeat(animation);
                }
            });
            animGlow.start();
        } else {
            glowInner.setVisibility(View.GONE);
        }
    }

    /**
     * The UI switches to scanning first, the service is rebound if the connection was lost, and
     * then the scan is requested with a broadcast carrying "manual-scan" set to true.
     */
    public final void startManualScan() {
        startScan();

        if (service == null) {
            startAndBindService();
        }

        Intent workIntent = new Intent("com.renneza.antispy.live_time");
        workIntent.putExtra("manual-scan", true);
        sendBroadcast(workIntent);
    }

    /**
     * The service is started only when it is not already running. From Android O,
     * startForegroundService is required when starting a service that may run in the background.
     * Binding happens on every call with BIND_AUTO_CREATE.
     */
    public final void startAndBindService() {
        if (!CommonUtils.isServiceRunning(this, BackgroundService.class)) {
            Intent serviceIntent = new Intent(this, BackgroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
        bindService(new Intent(this, BackgroundService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handles request 340, the return from the app settings screen, and requests 320 and 330, the
     * results of single and bulk uninstalls. A successful uninstall removes the pending result and
     * row and updates the layout. A failure shows a dialog; its Cancel continues the bulk flow for
     * 330 or just clears the pending state for 320, and its deactivate button opens the app's
     * settings page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 340) {
            if (pendingSettingsReturn) {
                pendingSettingsReturn = false;
                // Passing RESULT_CANCELED (not RESULT_OK) leads to the multiple-uninstall dialog.
                showUninstallRetry(330, RESULT_CANCELED);
            }
        } else if (requestCode == 320 || requestCode == 330) {
            if (resultCode == RESULT_OK) {
                DeviceStatus.instance.removeResult(pendingPackage);
                detailsAdapter.removeItem(pendingPosition);

                refreshLayout();
            } else {
                try {
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setTitleText(getString(R.string.uninstall_failed))
                            .setMessageText(String.format(getString(R.string.uninstall_failed_msg), CommonUtils.getAppLabel(this, pendingPackage)))
                            .setNegativeButtonText(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (requestCode == 330) {
                                        showUninstallRetry(requestCode, resultCode);
                                    } else {
                                        pendingPackage = "";
                                        pendingPosition = -1;
                                    }
                                }
                            })
                            .setPositiveButtonText(getString(R.string.deactivate), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Set only for bulk uninstalls, so returning from settings
                                    // after a single failed uninstall does nothing further.
                                    pendingSettingsReturn = requestCode == 330;
                                    String packageName = pendingPackage;
                                    try {
                                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                        intent.setData(Uri.parse("package:" + packageName));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        if (Home.this instanceof Activity) {
                                            startActivityForResult(intent, 340);
                                        } else {
                                            startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        ToastHelper.showToast(Home.this, getString(R.string.error_occurred));
                                    }
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog with back or outside taps drops the pending
                            // uninstall and resets the adapter's bulk state.
                            pendingPackage = "";
                            pendingPosition = -1;
                            detailsAdapter.reset();
                        }
                    });
                    builder.show();
                    // The fallback call below runs only when the failure dialog could not be
                    // shown.
                    return;
                } catch (WindowManager.BadTokenException ignore) {
                }
            }
            showUninstallRetry(requestCode, resultCode);
        }
    }

    /**
     * Always clears the pending uninstall first. Only bulk uninstalls (330) go on: after success
     * the next app is processed at once; otherwise the user chooses to continue or stop. If the
     * dialog cannot be shown, the adapter is reset.
     */
    public final void showUninstallRetry(int requestCode, int resultCode) {
        pendingPackage = "";
        pendingPosition = -1;

        if (requestCode == 330) {
            if (resultCode == RESULT_OK) {
                detailsAdapter.processNext();
            } else {
                try {
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setTitleText(getString(R.string.multiple_uninstall_title))
                            .setMessageText(getString(R.string.multiple_uninstall_msg))
                            .setNegativeButtonText(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    detailsAdapter.reset();
                                }
                            })
                            .setPositiveButtonText(getString(R.string.s_continue), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    detailsAdapter.processNext();
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            detailsAdapter.reset();
                        }
                    });
                    builder.show();
                } catch (WindowManager.BadTokenException ignore) {
                    detailsAdapter.reset();
                }
            }
        }
    }

    /**
     * Back first closes an open details view, then asks to cancel a running scan, and only when
     * neither applies leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (detailsOpen) {
            closeSettings();
        } else if (scanning) {
            confirmCancelScan();
        } else {
            super.onBackPressed();
        }
    }
}
