/*
 * Runs the main screen of a device-scan app: it starts and binds a background service, spins a
 * glow image while idle or scanning, and switches between a compact status view and an expanded
 * details list of findings. Scan progress arrives through setPercent and finishScan, after which
 * the list is rebuilt from the shared DeviceStatus singleton and the safe, warning and threat
 * indicators are recounted. Findings are uninstalled, whitelisted or acted on through public
 * callbacks. Uninstalls go through the system uninstaller and come back in onActivityResult, with
 * the target held in pendingPackage and pendingPosition until handleUninstallResult clears them.
 * Without a pro licence, the list falls back to promotional entries when nothing was found.
 */
package com.renneza.antispy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.Billing;
import app.breach.Callbacks;
import app.breach.DialogBuilder;
import app.breach.LicenceItem;
import app.details.adapter.DetailsAdapter;
import app.details.adapter.LogRow;
import app.scan.task.ScanManager;
import app.signature.database.SignatureManager;
import app.signature.remote.CloudApi;
import app.util.CommonUtils;
import shared.app.ui.HomeBackListener;
import shared.app.ui.HomeGlowListener;
import shared.app.ui.HomeScanButtonListener;
import shared.app.ui.HomeSettingsListener;
import shared.app.ui.HomeShieldListener;
import shared.app.ui.HomeStatusListener;

import com.airbnb.lottie.LottieAnimationView;
import com.renneza.antispy.service.BackgroundService;
import com.renneza.antispy.utility.view.MainButton;
import com.renneza.antispy.utility.view.StatusImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Passed as the listener to the status adapter in refreshDetailsList. The promo adapter gets null,
 * so only status rows can call back into this activity.
 */
public class Home extends Billing implements DetailsAdapter.Listener {

    /**
     * Picks which header button animateHeaderTo slides into view; the other one is moved 200
     * pixels up, out of sight.
     */
    public enum Navigation {
        Back, Settings
    }

    /**
     * Language in effect when the screen was built; onResume compares it with the stored
     * preference to decide whether to rebuild the screen.
     */
    public String language = "en";
    public ImageView shieldImage, glowImage;
    public MainButton scanButton;
    public StatusImage safeStatus, warningStatus, threatStatus;
    public TextView infoText, percentText;
    public AppCompatImageView backButton, settingsButton;
    public AppCompatImageView logoImage;
    public RelativeLayout contentView, animationView;
    public LinearLayout detailsView, bannerView;
    public RecyclerView detailsList;

    /**
     * refreshDetailsList replaces statusAdapter on each call, so the uninstall handlers always act
     * on the newest instance. promoAdapter is built once in onCreate.
     */
    public DetailsAdapter statusAdapter, promoAdapter;

    public BackgroundService backgroundService;
    /**
     * backgroundService stays null until the bind completes and returns to null on disconnect;
     * startManualScan checks it to decide whether to bind again.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            backgroundService = ((BackgroundService.BackgroundBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            backgroundService = null;
        }
    };
    /**
     * Set to true each time the scan UI starts or finishes, at the same moment animationDuration
     * changes.
     */
    public boolean refreshPending = false;

    /**
     * Glow rotation period in milliseconds: 5000 while idle and 2500 while scanning. The animator
     * in onCreate reads its first duration from here.
     */
    public int animationDuration = 5000;

    public boolean isScanning = false, isShowingDetails = false;

    /**
     * True only while the app details screen was opened from a batch (330) uninstall, so that
     * returning with request 340 resumes the batch.
     */
    public boolean awaitingSettingsResult = false;
    /**
     * Package being uninstalled and its row in statusAdapter; "" and -1 mean nothing is pending.
     */
    public String pendingPackage = "";
    public int pendingPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_content);

        language = prefs.preferences.getString("language", "en");

        // Clears all of this app's notifications when the screen opens; any failure here is
        // ignored.
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception ex) {
        }

        // Starts the service if needed and binds it before the views are set up.
        ensureServiceRunning();

        backButton = findViewById(R.id.mBack);
        // The back button starts hidden 200 pixels above its place; animateHeaderTo(Back) slides
        // it down to 0.
        backButton.setTranslationY(-200);
        backButton.setOnClickListener(new HomeBackListener(this));

        settingsButton = findViewById(R.id.mSettings);
        settingsButton.setOnClickListener(new HomeSettingsListener(this));

        infoText = findViewById(R.id.mInfo);
        logoImage = findViewById(R.id.mLogo);
        contentView = findViewById(R.id.mContent);
        bannerView = findViewById(R.id.mBanner);
        detailsList = findViewById(R.id.mDetails);
        LottieAnimationView lottieView = findViewById(R.id.animView);
        detailsView = findViewById(R.id.mDetailsView);
        animationView = findViewById(R.id.mAnimation);

        // Vertical list with fixed size and room for 20 cached row views.
        detailsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        detailsList.setItemViewCacheSize(20);
        detailsList.setHasFixedSize(true);

        ArrayList<DetailsAdapter.Item> promo = new ArrayList<>();
        // Promotions are built only without pro. Each entry is added only if none of the packages
        // checked for it is installed; for example, the first entry is skipped if any one of its
        // five packages is present.
        if (!proEnabled) {
            if (!CommonUtils.isPackageInstalled("com.projectstar.ishredder.android.standard", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.ishredder.pro", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.ishredder.ent", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.ishredder.mil", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.ishredder.gov", getPackageManager())) {
                LogRow iShredder = new LogRow(
                        R.mipmap.ic_app_ishredder,
                        "iShredder Android",
                        getString(R.string.app_ishredder_desc),
                        "com.projectstar.ishredder.android.standard",
                        "https://www.vendor.example/en/products/ishredder-android"
                );
                promo.add(new DetailsAdapter.Item(iShredder));
            }

            if (!CommonUtils.isPackageInstalled("com.renneza.ilockersecurenotes", getPackageManager())) {
                LogRow iLocker = new LogRow(
                        R.mipmap.ic_app_ilocker,
                        "iLocker Android",
                        getString(R.string.app_ilocker_desc),
                        "com.renneza.ilockersecurenotes",
                        "https://www.vendor.example/en/products/ilocker-secure-notes"
                );
                promo.add(new DetailsAdapter.Item(iLocker));
            }

            if (!CommonUtils.isPackageInstalled("com.renneza.cameraguardfree", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.cameraguardprofessional", getPackageManager())) {
                LogRow cameraGuard = new LogRow(
                        R.mipmap.ic_app_camera,
                        "Camera Guard Android",
                        getString(R.string.app_camera_desc),
                        "com.renneza.cameraguardfree",
                        "https://www.vendor.example/en/products/camera-guard-android"
                );
                promo.add(new DetailsAdapter.Item(cameraGuard));
            }

            if (!CommonUtils.isPackageInstalled("com.renneza.microguardfree", getPackageManager()) &&
                    !CommonUtils.isPackageInstalled("com.renneza.microguardprofessional", getPackageManager())) {
                LogRow microGuard = new LogRow(
                        R.mipmap.ic_app_micro,
                        "Micro Guard Android",
                        getString(R.string.app_micro_desc),
                        "com.renneza.microguardfree",
                        "https://www.vendor.example/en/products/micro-guard"
                );
                promo.add(new DetailsAdapter.Item(microGuard));
            }
        }
        // The promo adapter gets a null listener, so its rows never call the uninstall or
        // whitelist callbacks. It must exist before refreshDetailsList runs, because that method
        // may put it on the list.
        promoAdapter = new DetailsAdapter(this, promo, null);
        // Builds statusAdapter from the current results and shows it, or shows the promo list when
        // there are no results.
        refreshDetailsList();

        glowImage = findViewById(R.id.mGlow);

        safeStatus = findViewById(R.id.mSafe);
        // Each indicator is tinted for its own threat level once, at creation.
        safeStatus.setTint(DeviceStatus.ThreatLevel.Safe);
        warningStatus = findViewById(R.id.mWarning);
        warningStatus.setTint(DeviceStatus.ThreatLevel.Warning);
        threatStatus = findViewById(R.id.mThreats);
        threatStatus.setTint(DeviceStatus.ThreatLevel.Threat);

        // One listener serves both the warning and the threat indicator; the safe indicator gets
        // none.
        HomeStatusListener listener = new HomeStatusListener(this);
        warningStatus.clickableArea.setOnClickListener(listener);
        threatStatus.clickableArea.setOnClickListener(listener);

        // The glow turns 0 to 360 degrees endlessly at a constant speed, once every 5000 ms at
        // this point. The listener receives the animator itself.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(glowImage, View.ROTATION, 0, 360);
        objectAnimator.setDuration(animationDuration);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addListener(new HomeGlowListener(this, objectAnimator));
        objectAnimator.start();

        // Sets the first indicator state. Details are not shown yet, so each indicator fades to 1
        // or to a dimmed 0.2.
        updateStatusCounts();

        percentText = findViewById(R.id.mPercent);

        shieldImage = findViewById(R.id.mShield);
        shieldImage.setOnClickListener(new HomeShieldListener(this));

        scanButton = findViewById(R.id.mScan);
        // The scan button starts in whatever mode DeviceStatus reports for the current results.
        scanButton.setMode(DeviceStatus.instance.getButtonState());
        scanButton.buttonView.setOnClickListener(new HomeScanButtonListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unbindService throws IllegalArgumentException when nothing is bound, and that case
            // is ignored.
            unbindService(serviceConnection);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the language changed while the screen was in the background, the activity finishes
        // and restarts with the same intent, so every string is reloaded.
        if (!language.equals(prefs.preferences.getString("language", "en"))) {
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 340: returned from the app details screen, 320/330: returned from an uninstall request
        if (requestCode == 340) {
            // Returning from the details screen matters only in batch mode. It is treated as a
            // canceled batch step, so handleUninstallResult(330, CANCELED) asks whether to
            // continue.
            if (awaitingSettingsResult) {
                awaitingSettingsResult = false;
                handleUninstallResult(330, RESULT_CANCELED);
            }
            return;
        }

        // Results for any other request code are not handled here.
        if (requestCode != 320 && requestCode != 330) return;

        // On success the finding is dropped from DeviceStatus and from its row. refreshLayout then
        // switches to the empty state if that was the last one.
        if (resultCode == Activity.RESULT_OK) {
            DeviceStatus.instance.removeResult(pendingPackage);
            statusAdapter.removeItem(pendingPosition);
            refreshLayout();
        } else {
            // On failure a dialog offers three paths. Cancel continues a batch through
            // handleUninstallResult, or clears the pending state for a single uninstall.
            // Deactivate opens the system app details screen with request 340. Dismissing the
            // dialog clears the pending state and resets the adapter.
            try {
                DialogBuilder dialog = new DialogBuilder(this);
                dialog.setTitleText(getString(R.string.uninstall_failed));
                dialog.setMessageText(String.format(getString(R.string.uninstall_failed_msg), CommonUtils.getAppLabel(this, pendingPackage)));
                dialog.setNegativeButtonText(getString(android.R.string.cancel), (dialogInterface, i) -> {
                    if (requestCode == 330) {
                        handleUninstallResult(requestCode, resultCode);
                    } else {
                        pendingPackage = "";
                        pendingPosition = -1;
                    }
                });
                dialog.setPositiveButtonText(getString(R.string.deactivate), (dialog1, which) -> {
                    // Only a batch uninstall waits for the details screen to return; a single one
                    // just opens it.
                    awaitingSettingsResult = (requestCode == 330);
                    // The package is copied before the intent is built, so the intent targets the
                    // package that failed to uninstall.
                    String packageName = pendingPackage;
                    try {
                        Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        settingsIntent.setData(Uri.parse("package:" + packageName));
                        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        if (Home.this instanceof Activity) {
                            startActivityForResult(settingsIntent, 340);
                        } else {
                            startActivity(settingsIntent);
                        }
                    } catch (Exception e) {
                        // If the details screen cannot be opened, a short error toast is shown.
                        Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.setOnCancelListener(dialog2 -> {
                    pendingPackage = "";
                    pendingPosition = -1;
                    statusAdapter.reset();
                });
                dialog.show();
                // Returning here leaves the next step to the dialog buttons. handleUninstallResult
                // below runs only on success, or when the dialog could not be shown.
                return;
            } catch (WindowManager.BadTokenException ignored) {
                // Ignore BadTokenException
            }
        }
        handleUninstallResult(requestCode, resultCode);
    }

    /**
     * Clears the pending package and position first, then acts only for batch requests. RESULT_OK
     * moves on to the next item; any other result asks whether to continue. A single uninstall
     * (320) only clears the state. If the dialog cannot be shown, the batch is reset.
     */
    public final void handleUninstallResult(int requestCode, int resultCode) {
        pendingPackage = "";
        pendingPosition = -1;

        if (requestCode == 330) {
            if (resultCode == RESULT_OK) {
                statusAdapter.processNext();
            } else {
                try {
                    DialogBuilder dialog = new DialogBuilder(this);
                    dialog.setTitleText(getString(R.string.multiple_uninstall_title));
                    dialog.setMessageText(getString(R.string.multiple_uninstall_msg));
                    dialog.setNegativeButtonText(getString(android.R.string.cancel),
                            (dialog2, which) -> statusAdapter.reset());
                    dialog.setPositiveButtonText(getString(R.string.s_continue),
                            (dialog1, which) -> statusAdapter.processNext());
                    dialog.setOnCancelListener(dialog2 -> statusAdapter.reset());
                    dialog.show();
                } catch (WindowManager.BadTokenException ignored) {
                    statusAdapter.reset();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the details, then offers to cancel a running scan, and only otherwise
        // leaves the screen.
        if (isShowingDetails) {
            hideDetails();
        } else if (isScanning) {
            confirmCancelScan();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Looks for BackgroundService among the running services by class name and starts it as a
     * foreground service when it is not found. It then binds in either case, using the same
     * connection each time.
     */
    public final void ensureServiceRunning() {
        ActivityManager manager = (ActivityManager)
                getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundService.class.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        if (!isRunning) {
            Intent serviceIntent = new Intent(this, BackgroundService.class);
            ContextCompat.startForegroundService(this, serviceIntent);
        }

        Intent bindIntent = new Intent(this, BackgroundService.class);
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called after a finding is removed. When none remain, pro users return to the compact view.
     * Others stay in the details view but see the safe indicator, the banner and the promo list,
     * with the scan button hidden. Otherwise the counts are redrawn.
     */
    public final void refreshLayout() {
        if (DeviceStatus.instance.hasNoResults()) {
            if (proEnabled) {
                hideDetails();
            } else {
                updateStatusIcons(true);

                bannerView.setVisibility(View.VISIBLE);
                detailsList.setAdapter(promoAdapter);
                CommonUtils.fadeOut(scanButton, 200, true);
            }
        } else {
            updateStatusCounts();
        }
    }

    /**
     * Example: Back moves the back button to 0 and the settings button to -200; Settings does the
     * reverse.
     */
    public final void animateHeaderTo(Navigation target) {
        backButton.animate().translationY(target == Navigation.Back ? 0 : -200);
        settingsButton.animate().translationY(target == Navigation.Settings ? 0 : -200);
    }

    /**
     * The flag makes repeated calls do nothing. The logo, info text and animation fade and shrink,
     * while the content weight animates from 80 to 0 and the details weight from 20 to 100 over
     * 400 ms.
     */
    public final void showDetails() {
        if (isShowingDetails) return;
        isShowingDetails = true;

        // The banner shows only when there are no findings.
        bannerView.setVisibility(DeviceStatus.instance.hasNoResults() ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the element's space in the layout for pro users.
        findViewById(R.id.tryOtherApp).setVisibility(proEnabled ? View.INVISIBLE : View.VISIBLE);

        animateHeaderTo(Navigation.Back);
        CommonUtils.fadeOut(logoImage, 150, true);
        CommonUtils.fadeOut(infoText, 150, true);
        CommonUtils.fadeOut(animationView, 150, true);
        animationView.animate().scaleX(0).scaleY(0);

        CommonUtils.fadeIn(detailsView, 400);
        CommonUtils.animateWeight(contentView, 80, 0, 400, null);
        CommonUtils.animateWeight(detailsView, 20, 100, 400, v -> {
        });

        // With show set to true, only the categories that have findings reappear, and they are not
        // clickable.
        updateStatusIcons(true);

        // With nothing to fix, the scan button is hidden; otherwise it switches to Fix mode.
        if (DeviceStatus.instance.hasNoResults()) {
            CommonUtils.fadeOut(scanButton, 200, true);
        } else {
            scanButton.setMode(MainButton.ButtonMode.Fix);
        }
    }

    /**
     * Fades all three indicators out over 200 ms. The listener on the threat indicator's fade runs
     * once that fade ends, and then either brings back the non-empty categories (show) or
     * recomputes the counts (not show).
     */
    public final void updateStatusIcons(boolean show) {
        CommonUtils.fadeOut(safeStatus, 200, true);
        CommonUtils.fadeOut(warningStatus, 200, true);
        CommonUtils.fadeOut(threatStatus, 200, true).setListener(new AnimatorListenerAdapter() {
            public final void setStatusVisible(boolean condition, View view) {
                if (condition) {
                    view.setClickable(false);
                    CommonUtils.fadeIn(view, 200);
                } else {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (show) {
                    // The safe indicator appears only with no results at all. Warnings need at
                    // least one warning. The threat indicator needs threats plus suspicious to be
                    // above zero.
                    setStatusVisible(DeviceStatus.instance.hasNoResults(), safeStatus);
                    setStatusVisible(DeviceStatus.instance.warnings.size() > 0, warningStatus);
                    setStatusVisible(DeviceStatus.instance.threats.size() + DeviceStatus.instance.suspicious.size() > 0, threatStatus);
                } else {
                    updateStatusCounts();
                }
            }
        });
    }

    /**
     * Reverses showDetails, and the flag makes repeated calls do nothing. The list scrolls back to
     * the first row only after the 400 ms weight animation ends.
     */
    public final void hideDetails() {
        if (!isShowingDetails) return;
        isShowingDetails = false;

        animateHeaderTo(Navigation.Settings);
        CommonUtils.fadeOut(detailsView, 400, true);
        CommonUtils.animateWeight(contentView, 0, 80, 400, null);
        CommonUtils.animateWeight(detailsView, 100, 20, 400, v -> detailsList.scrollToPosition(0));

        updateStatusIcons(false);

        // Restores the button mode from the results. The button may have been hidden by
        // showDetails or refreshLayout, so it fades back in only when it is not visible.
        scanButton.setMode(DeviceStatus.instance.getButtonState());
        if (scanButton.getVisibility() != View.VISIBLE) {
            CommonUtils.fadeIn(scanButton, 200);
        }

        // The 200 ms delay lets the details collapse start before the logo, info text and
        // animation return. The Handler posts to this thread's looper.
        new Handler().postDelayed(() -> {
            CommonUtils.fadeIn(logoImage, 300);
            CommonUtils.fadeIn(infoText, 300);
            animationView.animate().scaleX(1).scaleY(1);
            CommonUtils.fadeIn(animationView, 300);
        }, 200);
    }

    /**
     * For an installed package, records the target and launches the system uninstaller, asking it
     * to return a result: 320 for a single uninstall, 330 for a batch. With no uninstaller, it
     * goes through the canceled path of onActivityResult. A package that is already gone is simply
     * removed from the findings.
     */
    public void onUninstall(String packageName, int position, boolean isSingle) {
        if (CommonUtils.isPackageInstalled(packageName, getPackageManager())) {
            pendingPackage = packageName;
            pendingPosition = position;
            try {
                Intent uninstall = new Intent("android.intent.action.UNINSTALL_PACKAGE");
                uninstall.setData(Uri.parse("package:" + packageName));
                uninstall.putExtra("android.intent.extra.RETURN_RESULT", true);
                startActivityForResult(uninstall, isSingle ? 320 : 330);
            } catch (ActivityNotFoundException ignored) {
                onActivityResult(isSingle ? 320 : 330, RESULT_CANCELED, null);
            }
        } else {
            DeviceStatus.instance.removeResult(packageName);
            statusAdapter.removeItem(position);
            refreshLayout();
        }
    }

    /**
     * updateSignature blocks a second check while one is running, and both callbacks clear it.
     * onStarted shows a try-again toast. onCompleted shows the new version when updated, or a
     * no-update message otherwise.
     */
    public void onUpdateSignatures(String str) {
        if (!updateSignature) {
            updateSignature = true;
            Toast.makeText(this, getString(R.string.checking_signatures) + "...", Toast.LENGTH_SHORT).show();
            CloudApi.checkSignatures(this, true, new Callbacks.StatusCallback() {
                @Override
                public void onStarted() {
                    updateSignature = false;
                    Toast.makeText(Home.this, getString(R.string.try_again_later), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCompleted(String version, boolean updated, boolean forceRefresh) {
                    updateSignature = false;
                    Toast.makeText(Home.this,
                            updated ? String.format(getString(R.string.successfull_update), version)
                                    : getString(R.string.no_dd_live_signature_update), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * When the package is not yet filtered, removeResult returns the removed result. That result
     * is wrapped in an active LicenceItem and added to the filtered apps.
     */
    public void onWhitelist(String packageName) {
        DeviceStatus status = DeviceStatus.instance;
        try {
            if (!status.filteredApps.containsKey(packageName)) {
                // The app goes to the filtered apps, which are saved at once. Any failure while
                // saving is ignored, and the app is still removed from the current status.
                LicenceItem item = new LicenceItem(status.removeResult(packageName));
                item.active = true;
                status.addFilteredApp(item);
            }
        } catch (Exception ignored) {
        }
        // Removes the finding again, so it leaves the list even when it was already filtered or
        // the block above failed.
        DeviceStatus.instance.removeResult(packageName);
        refreshLayout();
    }

    /**
     * True while a signature check started by onUpdateSignatures is in progress.
     */
    public boolean updateSignature = false;

    /**
     * On success the warning is dropped by its title and the details close. On failure the details
     * close and a new manual scan starts.
     */
    public void onAction(String title, boolean success) {
        if (success) {
            DeviceStatus.instance.removeWarning(title);
            hideDetails();
        } else {
            hideDetails();
            startManualScan();
        }
    }

    /**
     * Progress is not drawn while the details are shown. For example, "42" is shown as "42%".
     */
    @SuppressLint("SetTextI18n")
    public void setPercent(String percent) {
        if (isShowingDetails) return;
        percentText.setText(percent + "%");
    }

    /**
     * Acts only when a scan is running and the details are hidden. It restores the idle texts and
     * the 5000 ms period, swaps the percent text for the shield and rebuilds the list. With
     * steadyState it stays compact and recounts; otherwise it opens the details.
     */
    public void finishScan(boolean steadyState) {
        if (isShowingDetails) return;

        if (isScanning) {
            scanButton.setMode(DeviceStatus.instance.getButtonState());

            animationDuration = 5000;
            refreshPending = true;

            infoText.setText(getString(R.string.device_status));
            infoText.setAlpha(1);
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            CommonUtils.fadeIn(shieldImage, 300);
            CommonUtils.fadeOut(percentText, 300, true);

            refreshDetailsList();
            // Cleared before the counts run, because updateStatusCounts makes the indicators
            // clickable only when no scan is running.
            isScanning = false;

            if (steadyState) {
                updateStatusCounts();
            } else {
                showDetails();
            }
        }
    }

    /**
     * The flag makes repeated calls do nothing. It sets Scan mode and the 2500 ms period, dims and
     * shrinks the info text, and swaps the shield for a percent text that starts at "0%".
     */
    public final void startScanUi() {
        if (isScanning) return;
        isScanning = true;

        scanButton.setMode(MainButton.ButtonMode.Scan);
        animationDuration = 2500;
        refreshPending = true;

        infoText.setAlpha(0.6f);
        infoText.setText(getString(R.string.preparing_scan));
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        CommonUtils.fadeOut(shieldImage, 300, true);
        percentText.setText("0%");
        CommonUtils.fadeIn(percentText, 300);
    }

    /**
     * If the engine is running and has a listener waiting, the listener gets true and is cleared,
     * and no dialog is shown. Any error in that check falls through to the dialog. Confirming the
     * dialog cancels the current scan task, which may interrupt it. If no task existed, the UI is
     * reset with finishScan(true) and the scan notification is removed.
     */
    public final void confirmCancelScan() {
        try {
            // A scan waiting for a decision is answered directly instead of asking to cancel
            try {
                SignatureManager scanner = DeviceStatus.instance.getEngine();
                if (scanner.running && scanner.listener != null) {
                    scanner.listener.onResult(true);
                    scanner.listener = null;
                    return;
                }
            } catch (Exception ignored) {
            }

            DialogBuilder dialog = new DialogBuilder(this);
            dialog.setTitleText(getString(R.string.dialog_title_scan));
            dialog.setMessageText(getString(R.string.dialog_message_scan));
            dialog.setNegativeButtonText(getString(android.R.string.cancel), null);
            dialog.setPositiveButtonText(getString(android.R.string.yes), (dialog1, which) -> {
                boolean canceled;
                AsyncTask task = ScanManager.currentTask;
                if (task != null) {
                    task.cancel(true);
                    ScanManager.currentTask = null;
                    canceled = true;
                } else {
                    canceled = false;
                }
                if (!canceled) {
                    finishScan(true);

                    try { // Remove notification from Status Bar
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(1003);
                    } catch (Exception ignored) {
                    }
                }
            });
            dialog.show();
        } catch (WindowManager.BadTokenException ignored) {
        }
    }

    /**
     * The scan UI starts before anything else, so feedback is immediate. The service is bound
     * again only if it is not connected. Then a broadcast is sent with the extra "manual-scan" set
     * to true.
     */
    public final void startManualScan() {
        startScanUi();

        if (backgroundService == null) {
            ensureServiceRunning();
        }

        sendBroadcast(new Intent("com.renneza.antispy.live_time")
                .putExtra("manual-scan", true));
    }

    /**
     * Rows appear in a fixed order: threats, suspicious, warnings, then settings. A new adapter is
     * built on each call. The promo adapter is shown whenever there are no results.
     */
    public void refreshDetailsList() {
        DeviceStatus status = DeviceStatus.instance;
        ArrayList results = new ArrayList<>(status.threatResults.values());
        results.addAll(status.suspiciousResults.values());
        results.addAll(status.warningResults.values());
        results.addAll(status.settingResults.values());

        statusAdapter = new DetailsAdapter(this, results, this);
        detailsList.setAdapter(DeviceStatus.instance.hasNoResults() ? promoAdapter : statusAdapter);
    }

    /**
     * The safe indicator is updated only in the compact view, or when nothing was found. It gets
     * full alpha with no results and 0.2 otherwise.
     */
    public void updateStatusCounts() {
        if (!isShowingDetails || DeviceStatus.instance.hasNoResults()) {
            int safeSize = DeviceStatus.instance.hasNoResults() ? 1 : 0;
            float targetAlpha = safeSize > 0 ? 1f : 0.2f;
            CommonUtils.fadeInTo(safeStatus, 200, targetAlpha);
        }

        // Update warning count
        int warningCount = DeviceStatus.instance.warnings.size();
        // Both branches give 1 when the count is above zero and 0 when it is zero. For example, 3
        // warnings in the compact view give full alpha, the number "3", and a clickable indicator
        // if no scan is running. Zero warnings give a dimmed 0.2 with no number. In the details
        // view, an empty category fades out entirely.
        int warningAlpha = isShowingDetails ? (warningCount == 0 ? 0 : 1) : (warningCount > 0 ? 1 : 0);
        if (!isShowingDetails) {
            CommonUtils.fadeInTo(warningStatus, 200, warningAlpha > 0 ? 1f : 0.2f);
        } else if (warningAlpha <= 0) {
            CommonUtils.fadeOut(warningStatus, 200, false);
        }
        warningStatus.showNumber(warningAlpha > 0, String.valueOf(warningCount));
        warningStatus.setClickable(!isScanning && !isShowingDetails && warningCount > 0);

        // Update threats count
        int threatCount = DeviceStatus.instance.threats.size() + DeviceStatus.instance.suspicious.size();
        int threatAlpha = isShowingDetails ? (threatCount == 0 ? 0 : 1) : (threatCount > 0 ? 1 : 0);
        if (!isShowingDetails) {
            CommonUtils.fadeInTo(threatStatus, 200, threatAlpha > 0 ? 1f : 0.2f);
        } else if (threatAlpha <= 0) {
            CommonUtils.fadeOut(threatStatus, 200, false);
        }
        threatStatus.showNumber(threatAlpha > 0, String.valueOf(threatCount));
        // Clickable only when idle, in the compact view and with at least one finding.
        threatStatus.setClickable(!isScanning && !isShowingDetails && threatCount > 0);
    }

}
