/*
 * Once a SafetyNet verify-apps task completes, counts open security issues and shows the total on
 * the Home screen's numText badge. Checks named in the stored ignore list are skipped, and every
 * other check adds one when it fails. Each observed mail address with stored breach entries adds
 * one more. The callback must be a HomeHolder, since its Home is obtained by a cast.
 */
package app.listeners.security;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import app.breach.Breach;
import app.breach.Callbacks;
import app.listeners.HomeHolder;

import app.util.CommonUtils;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.renneza.antispy.activity.Home;
import com.renneza.antispy.activity.screen.ScreenSecurityAudit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class SecurityAuditCountListener implements OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse> {

    public final Context context;

    public final Callbacks.Startable callback;

    public SecurityAuditCountListener(Context context, Callbacks.Startable callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Ignored check names are stored as one string joined by a separator; an empty preference
        // yields an empty set, so no check is ignored.
        HashSet<String> ignore = new HashSet<>(Arrays.asList(TextUtils.split(preferences.getString("sec_audit_ignored", ""), "‚‗‚")));

        int number = 0;
        // PlayProtect counts only when the task succeeded and the result is non-null and not enabled.
        number += (!ignore.contains(ScreenSecurityAudit.AuditCheck.PlayProtect.toString()) && task.isSuccessful() && task.getResult() != null && !task.getResult().isVerifyAppsEnabled() ? 1 : 0);
        // Developer mode counts when the setting reads 1; a missing value defaults to 0.
        number += (!ignore.contains(ScreenSecurityAudit.AuditCheck.DevMode.toString()) && (Settings.Secure.getInt(this.context.getApplicationContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1) ? 1 : 0);
        // Installs from unknown sources count only below Android O, and only when that setting
        // reads 1.
        number += (!ignore.contains(ScreenSecurityAudit.AuditCheck.UntrustedSources.toString()) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && (Settings.Secure.getInt(this.context.getApplicationContext().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1) ? 1 : 0);
        try {
            if (!ignore.contains(ScreenSecurityAudit.AuditCheck.Encryption.toString())) {
                int status = ((DevicePolicyManager) this.context.getApplicationContext().getSystemService(Context.DEVICE_POLICY_SERVICE)).getStorageEncryptionStatus();
                // Any status other than the three active ones adds 1; an IllegalStateException
                // from the service skips this check without counting it.
                number += (status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY || status == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER) ? 0 : 1;
            }
        } catch (IllegalStateException ignored) {
        }
        // From Android M the device-secure check is used, and before that the keyguard-secure
        // check; a device without a secure lock adds 1.
        number += (!ignore.contains(ScreenSecurityAudit.AuditCheck.Passcode.toString()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? !((KeyguardManager) this.context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isDeviceSecure() : !((KeyguardManager) this.context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure()) ? 1 : 0);
        // Root counts once, even if both the root helper and the su-binary check report it.
        number += (!ignore.contains(ScreenSecurityAudit.AuditCheck.Rooted.toString()) && (CommonUtils.isRooted(this.context) || ScreenSecurityAudit.isSuBinaryPresent()) ? 1 : 0);

        Home home = ((HomeHolder) this.callback).home;

        // Each observed mail with at least one stored breach counts once
        SharedPreferences homePreferences = PreferenceManager.getDefaultSharedPreferences(home);
        for (String mail : new ArrayList<>(Arrays.asList(TextUtils.split(homePreferences.getString("observed_mails", ""), "‚‗‚")))) {
            Gson gson = new Gson();
            ArrayList<Breach> breaches = new ArrayList<>();
            // Breaches for a mail are stored under the address itself as separated JSON entries;
            // with no entry the split is empty and that mail adds nothing.
            for (String json : TextUtils.split(homePreferences.getString(mail, ""), "‚‗‚")) {
                breaches.add(gson.fromJson(json, Breach.class));
            }
            number += !breaches.isEmpty() ? 1 : 0;
        }

        // Example: Play Protect off, developer mode on and one breached mail give 3, and the badge
        // shows "3"; the text is set even when the badge is hidden.
        home.numText.setVisibility(number == 0 ? View.GONE : View.VISIBLE);
        home.numText.setText(String.valueOf(number));
    }
}
