/*
 * Builds a security audit screen with one card per AuditCheck, each showing whether a device
 * setting looks safe and offering fix and ignore buttons. onCreateView wires the buttons and runs
 * all six checks with forced relayout, and onResume reruns them without it, so a card moves only
 * when its result changes. Each check reads a system service, a setting or file paths and passes
 * the result to updateItem. updateItem restyles the card, keeps unsafeItems and the saved
 * ignoredItems in step, and reorders the cards: unsafe ones at the top, safe ones above ignored
 * ones, ignored ones last. toggleIgnored flips a check's ignored flag, saves it through Prefs and
 * reruns that check. The context stored in onAttach must be set before getPrefs or getView is
 * used.
 */
package com.renneza.antispy.activity.screen;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import androidx.fragment.app.Fragment;

import app.activity.Prefs;
import app.breach.DialogBuilder;
import app.listeners.security.AuditResultListener;
import app.util.CommonUtils;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.renneza.antispy.R;

import java.io.File;
import java.util.HashSet;

public class ScreenSecurityAudit extends Fragment {
    /**
     * Position given to addView for an unsafe, non-ignored card, so failing checks stack at the
     * top of secAuditItems.
     */
    public static final int TOP_INDEX = 0;

    public Context context;
    public View rootView;
    /**
     * Set in onDestroy() so that late asynchronous results skip updating the views.
     */
    public boolean viewDestroyed = false;
    public Prefs settings;
    /**
     * Holds AuditCheck names as produced by toString(), the same strings saved under
     * "sec_audit_ignored", so membership tests always convert the enum first.
     */
    public HashSet<String> ignoredItems = new HashSet<>();
    /**
     * Checks that currently fail and are not ignored; updateItem adds and removes entries, and the
     * hide paths in the check methods remove theirs so a hidden card never stays counted.
     */
    public final HashSet<AuditCheck> unsafeItems = new HashSet<>();

    public LinearLayout secAuditItems;

    public AppCompatImageView passcodeIcon;
    public TextView passcodeDesc;
    public LinearLayout passcodeButtons;

    public CardView untrustedSourcesCard;
    public AppCompatImageView untrustedSourcesIcon;
    public TextView untrustedSourcesDesc;
    public LinearLayout untrustedSourcesButtons;

    public AppCompatImageView encryptionIcon;
    public TextView encryptionDesc;
    public LinearLayout encryptionButtons;

    public CardView playProtectCard;
    public AppCompatImageView playProtectIcon;
    public TextView playProtectDesc;
    public LinearLayout playProtectButtons;

    public AppCompatImageView rootedIcon;
    public TextView rootedDesc;
    public LinearLayout rootedButtons;

    public AppCompatImageView devModeIcon;
    public TextView devModeDesc;
    public LinearLayout devModeButtons;

    public enum AuditCheck {
        Passcode,
        Encryption,
        PlayProtect,
        Rooted,
        DevMode,
        UntrustedSources
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because getPrefs, getView and every check read this field rather than
        // calling requireContext().
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs context from onAttach, since getPrefs builds Prefs from it; replaces the empty set
        // given at declaration.
        ignoredItems = getPrefs().getStringSet("sec_audit_ignored");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getView() is overridden below to inflate the layout on first call, so these lookups work
        // before this method returns the view.
        secAuditItems = getView().findViewById(R.id.secAuditItems);

        passcodeIcon = getView().findViewById(R.id.passcodeIcon);
        passcodeDesc = getView().findViewById(R.id.passcodeDesc);
        passcodeButtons = getView().findViewById(R.id.passcodeButtons);

        // Each Neg button toggles the ignored flag of its check; toggleIgnored then reruns that
        // check so the button text, card alpha and position update.
        getView().findViewById(R.id.passcodeNeg).setOnClickListener(view -> toggleIgnored(this, AuditCheck.Passcode));
        getView().findViewById(R.id.passcodePos).setOnClickListener(view -> {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitleText(getString(R.string.passcode_title));
            builder.setMessageText(getString(R.string.passcode_redirect));
            builder.setPositiveButtonText(getString(R.string.sec_audit_fix), (dialog, which) -> {
                // startActivity failures, such as no activity handling the intent, are swallowed,
                // so pressing Fix then simply does nothing.
                try {
                    startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
                } catch (Exception ignore) {
                }
            });
            builder.setNegativeButtonText(getString(android.R.string.cancel), null);
            builder.show();
        });

        untrustedSourcesCard = getView().findViewById(R.id.untrustedSourcesArea);
        untrustedSourcesIcon = getView().findViewById(R.id.untrustedSourcesIcon);
        untrustedSourcesDesc = getView().findViewById(R.id.untrustedSourcesDesc);
        untrustedSourcesButtons = getView().findViewById(R.id.untrustedSourcesButtons);

        getView().findViewById(R.id.untrustedSourcesNeg).setOnClickListener(view -> toggleIgnored(this, AuditCheck.UntrustedSources));

        getView().findViewById(R.id.untrustedSourcesPos).setOnClickListener(view -> {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitleText(getString(R.string.untrustedSources_title));
            builder.setMessageText(getString(R.string.untrustedSources_redirect));
            builder.setPositiveButtonText(getString(R.string.sec_audit_fix), (dialog, which) -> {
                try {
                    // From Android O unknown sources is a per-app permission with its own settings
                    // screen; older versions expose it under the general security settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
                    else
                        startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
                } catch (Exception ignore) {
                }
            });
            builder.setNegativeButtonText(getString(android.R.string.cancel), null);
            builder.show();
        });

        encryptionIcon = getView().findViewById(R.id.encryptionIcon);
        encryptionDesc = getView().findViewById(R.id.encryptionDesc);
        encryptionButtons = getView().findViewById(R.id.encryptionButtons);

        getView().findViewById(R.id.encryptionNeg).setOnClickListener(view -> toggleIgnored(this, AuditCheck.Encryption));
        getView().findViewById(R.id.encryptionPos).setOnClickListener(view -> {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitleText(getString(R.string.encryption_title));
            builder.setMessageText(getString(R.string.encryption_redirect));
            builder.setPositiveButtonText(getString(R.string.sec_audit_fix), (dialog, which) -> {
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS));
                } catch (Exception ignore) {
                }
            });
            builder.setNegativeButtonText(getString(android.R.string.cancel), null);
            builder.show();
        });

        playProtectCard = getView().findViewById(R.id.playProtectArea);
        playProtectIcon = getView().findViewById(R.id.playProtectIcon);
        playProtectDesc = getView().findViewById(R.id.playProtectDesc);
        playProtectButtons = getView().findViewById(R.id.playProtectButtons);

        getView().findViewById(R.id.playProtectNeg).setOnClickListener(view -> toggleIgnored(this, AuditCheck.PlayProtect));
        getView().findViewById(R.id.playProtectPos).setOnClickListener(view -> {
            // Asks Google Play services to turn on app verification; the outcome goes to an
            // AuditResultListener built with this fragment instead of being handled here.
            SafetyNet.getClient(context).enableVerifyApps().addOnCompleteListener(new AuditResultListener(this));
        });

        rootedIcon = getView().findViewById(R.id.rootedIcon);
        rootedDesc = getView().findViewById(R.id.rootedDesc);
        rootedButtons = getView().findViewById(R.id.rootedButtons);

        getView().findViewById(R.id.rootedNeg).setOnClickListener(view -> toggleIgnored(this, AuditCheck.Rooted));
        getView().findViewById(R.id.rootedPos).setOnClickListener(view -> {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitleText(getString(R.string.rooted_title));
            builder.setMessageText(getString(R.string.rooted_redirect));
            // No settings screen can undo root, so this dialog only informs and has a single OK
            // button with no action.
            builder.setPositiveButtonText(getString(android.R.string.ok), null);
            builder.show();
        });

        devModeIcon = getView().findViewById(R.id.devModeIcon);
        devModeDesc = getView().findViewById(R.id.devModeDesc);
        devModeButtons = getView().findViewById(R.id.devModeButtons);

        getView().findViewById(R.id.devModeNeg).setOnClickListener(view -> toggleIgnored(this, AuditCheck.DevMode));
        getView().findViewById(R.id.devModePos).setOnClickListener(view -> {
            DialogBuilder builder = new DialogBuilder(context);
            builder.setTitleText(getString(R.string.devMode_title));
            builder.setMessageText(getString(R.string.devMode_redirect));
            builder.setPositiveButtonText(getString(R.string.sec_audit_fix), (dialog, which) -> {
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                } catch (Exception ignore) {
                }
            });
            builder.setNegativeButtonText(getString(android.R.string.cancel), null);
            builder.show();
        });

        // forceRelayout true places every card on first build even when its icon alpha has not
        // changed from the default of 1.
        checkDevMode(true);
        checkRooted(true);
        checkPlayProtect(true);
        checkEncryption(true);
        checkUntrustedSources(true);
        checkPasscode(true);

        return getView();
    }

    @Override
    public void onDestroy() {
        viewDestroyed = true;

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // forceRelayout false: after returning from a settings screen, only checks whose result
        // changed move their card.
        checkDevMode(false);
        checkRooted(false);
        checkPlayProtect(false);
        checkEncryption(false);
        checkUntrustedSources(false);
        checkPasscode(false);
    }

    public final void checkPasscode(boolean forceRelayout) {
        // isDeviceSecure exists from API 23 (M); earlier versions fall back to isKeyguardSecure.
        // Either way true means a secure lock is set, counted as safe.
        boolean state = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                ((KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure() :
                ((KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();

        updateItem(AuditCheck.Passcode, state, forceRelayout,  getView().findViewById(R.id.passcodeArea), passcodeIcon, passcodeDesc, passcodeButtons, getView().findViewById(R.id.passcodeNeg),
                getString(R.string.passcode_desc_safe), getString(R.string.passcode_desc_unsafe));
    }

    public final void checkUntrustedSources(boolean forceRelayout) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before O a single global setting allows sideloading; a missing setting reads as 0,
            // so only the value 1 counts as unsafe.
            boolean state = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 1;

            untrustedSourcesCard.setVisibility(View.VISIBLE);
            updateItem(AuditCheck.UntrustedSources, state, forceRelayout, getView().findViewById(R.id.untrustedSourcesArea), untrustedSourcesIcon, untrustedSourcesDesc, untrustedSourcesButtons, getView().findViewById(R.id.untrustedSourcesNeg),
                    getString(R.string.untrustedSources_desc_safe), getString(R.string.untrustedSources_desc_unsafe));
        } else {
            // On O and later the card is hidden and the check is dropped from unsafeItems, so it
            // no longer counts as a finding.
            untrustedSourcesCard.setVisibility(View.GONE);
            unsafeItems.remove(AuditCheck.UntrustedSources);
        }
    }

    public final void checkEncryption(boolean forceRelayout) {
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
            int status = devicePolicyManager.getStorageEncryptionStatus();
            // Only the three active statuses count as safe; inactive, activating or unsupported
            // storage all show the unsafe text.
            boolean state = status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY;

            getView().findViewById(R.id.encryptionArea).setVisibility(View.VISIBLE);
            updateItem(AuditCheck.Encryption, state, forceRelayout, getView().findViewById(R.id.encryptionArea), encryptionIcon, encryptionDesc, encryptionButtons, getView().findViewById(R.id.encryptionNeg),
                    getString(R.string.encryption_desc_safe), getString(R.string.encryption_desc_unsafe));
        } catch (IllegalStateException e) {
            // If getStorageEncryptionStatus throws IllegalStateException, the check is hidden
            // rather than reported as unsafe.
            getView().findViewById(R.id.encryptionArea).setVisibility(View.GONE);
            unsafeItems.remove(AuditCheck.Encryption);
        }
    }

    /**
     * The result arrives in a callback, possibly after onDestroy() has set viewDestroyed. The guard keeps
     * the callback from touching views that are gone.
     */
    public final void checkPlayProtect(boolean forceRelayout) {
        SafetyNet.getClient(context).isVerifyAppsEnabled()
                .addOnCompleteListener(new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>() {
                    @Override
                    public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
                        if (viewDestroyed) return;

                        // A failed task means the verify-apps state is unknown, so the card is
                        // hidden; a successful task with a null result is treated as unsafe.
                        if (task.isSuccessful()) {
                            SafetyNetApi.VerifyAppsUserResponse result = task.getResult();
                            playProtectCard.setVisibility(View.VISIBLE);
                            updateItem(AuditCheck.PlayProtect, result != null && result.isVerifyAppsEnabled(), forceRelayout, getView().findViewById(R.id.playProtectArea), playProtectIcon, playProtectDesc, playProtectButtons, getView().findViewById(R.id.playProtectNeg),
                                    getString(R.string.playProtect_desc_safe), getString(R.string.playProtect_desc_unsafe));
                        } else {
                            playProtectCard.setVisibility(View.GONE);
                            unsafeItems.remove(AuditCheck.PlayProtect);
                        }
                    }
                });
    }

    public final void checkRooted(boolean forceRelayout) {
        // The device counts as safe only when isRooted returns false and no su path exists.
        updateItem(AuditCheck.Rooted, !CommonUtils.isRooted(context) && !isSuBinaryPresent(), forceRelayout, getView().findViewById(R.id.rootedArea), rootedIcon, rootedDesc, rootedButtons, getView().findViewById(R.id.rootedNeg),
                getString(R.string.rooted_desc_safe), getString(R.string.rooted_desc_unsafe));
    }

    /**
     * Returns true as soon as any one of the listed paths exists; a Throwable from File.exists()
     * for one path is swallowed and the loop goes on to the next.
     */
    public static boolean isSuBinaryPresent() {
        boolean root = false;
        final String[] rootPaths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su", "/system/bin/.ext/su"};
        {
            for (String path : rootPaths) {
                try {
                    if (new File(path).exists()) {
                        root = true;
                        break;
                    }
                } catch (Throwable ignore) {
                }
            }
        }

        return root;
    }

    public final void checkDevMode(boolean forceRelayout) {
        // Developer options default to 0 when unset, so the device is safe unless the setting is
        // exactly 1.
        boolean state = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 1;

        updateItem(AuditCheck.DevMode, state, forceRelayout, getView().findViewById(R.id.devModeArea), devModeIcon, devModeDesc, devModeButtons, getView().findViewById(R.id.devModeNeg),
                getString(R.string.devMode_desc_safe), getString(R.string.devMode_desc_unsafe));
    }

    /**
     * Applies one check result to its card. state true means safe. safe and unsafe are the
     * description texts to show, and neg is the ignore/show button, relabelled here.
     */
    public final void updateItem(AuditCheck item, boolean state, boolean forceRelayout, CardView card, AppCompatImageView icon, TextView desc, LinearLayout buttons, Button neg, String safe, String unsafe) {
        // The icon alpha marks the last shown state, so a change can be detected
        float prevAlpha = icon.getAlpha();
        icon.setImageResource(state ? R.drawable.vector_safe : R.drawable.vector_warning);
        icon.setAlpha(state ? 1f : 0.99f);
        // Example: a fresh icon has alpha 1; an unsafe result sets 0.99, so stateChanged is true
        // and the card is moved even when forceRelayout is false.
        boolean stateChanged = prevAlpha != icon.getAlpha();

        desc.setText(state ? safe : unsafe);
        // Safe cards hide their buttons, so 12dp of bottom padding is added under the text in
        // their place.
        desc.setPadding(0, 0, 0, state ? CommonUtils.dpToPx(context, 12.0) : 0);

        buttons.setVisibility(state ? View.GONE : View.VISIBLE);

        // A check that turns safe also loses its ignored flag, saved at once; an unsafe check is
        // recorded only when the user has not ignored it.
        if (state) {
            unsafeItems.remove(item);
            if (ignoredItems.remove(item.toString())) {
                getPrefs().putStringSet("sec_audit_ignored", ignoredItems);
            }
        } else if (!ignoredItems.contains(item.toString())) unsafeItems.add(item);

        // Checked after the removal above, so a check that just turned safe reads as not ignored
        // and shows the ignore label at full alpha.
        neg.setText(getString(ignoredItems.contains(item.toString()) ? R.string.show : R.string.ignore));
        card.setAlpha(ignoredItems.contains(item.toString()) ? 0.6f : 1f);

        // removeViewInLayout detaches the card without a layout pass; addView then re-inserts it
        // and requests layout.
        if (stateChanged || forceRelayout) {
            secAuditItems.removeViewInLayout(card);
            if (ignoredItems.contains(item.toString())) {
                secAuditItems.addView(card);
            } else {
                // Safe cards go just before the ignored block at the end. Example: 6 cards, one
                // removed leaves 5 children, 2 ignored gives index 3. The math assumes every
                // ignored check has a card in the list.
                secAuditItems.addView(card, state ?
                        secAuditItems.getChildCount() - ignoredItems.size() : TOP_INDEX);
            }
        }
    }

    /**
     * Static but works on the given fragment's state; the persisted set is written only when add
     * or remove actually changed it.
     */
    public static void toggleIgnored(ScreenSecurityAudit screenSecurityAudit, AuditCheck item) {
        if (screenSecurityAudit.ignoredItems.contains(item.toString())) {
            if (screenSecurityAudit.ignoredItems.remove(item.toString())) {
                screenSecurityAudit.getPrefs().putStringSet("sec_audit_ignored", screenSecurityAudit.ignoredItems);
            }
        } else {
            // updateItem never removes an unsafe entry when the check is ignored, so it is dropped
            // here before the flag is set.
            screenSecurityAudit.unsafeItems.remove(item);
            if (screenSecurityAudit.ignoredItems.add(item.toString()))
                screenSecurityAudit.getPrefs().putStringSet("sec_audit_ignored", screenSecurityAudit.ignoredItems);
        }

        // Rerunning with forceRelayout true moves the card into or out of the ignored block at the
        // bottom even though its safe or unsafe result is unchanged.
        switch (item) {
            case Encryption:
                screenSecurityAudit.checkEncryption(true);
                break;
            case PlayProtect:
                screenSecurityAudit.checkPlayProtect(true);
                break;
            case Rooted:
                screenSecurityAudit.checkRooted(true);
                break;
            case DevMode:
                screenSecurityAudit.checkDevMode(true);
                break;
            case UntrustedSources:
                screenSecurityAudit.checkUntrustedSources(true);
                break;
            case Passcode:
                screenSecurityAudit.checkPasscode(true);
                break;
        }
    }

    public Prefs getPrefs() {
        // Created on first use, so context must already be stored by onAttach.
        if (settings == null) settings = new Prefs(context);
        return settings;
    }

    // Inflates the layout once and reuses it
    @Override
    public View getView() {
        // Inflated with a null parent and kept for the fragment's life, so every later call,
        // including those from callbacks, returns the same view tree.
        if (rootView == null)
            rootView = LayoutInflater.from(context).inflate(R.layout.screen_security_audit, null);

        return rootView;
    }
}
