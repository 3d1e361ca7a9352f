/*
 * Completion callback for a SafetyNet verify-apps query on the security audit screen. It marks the
 * Play Protect check as passing when the service reports app verification enabled, and shows an
 * error toast when the task fails.
 */
package app.listeners.security;

import app.breach.ToastHelper;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.screen.ScreenSecurityAudit;

public class AuditResultListener implements OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse> {

    public final ScreenSecurityAudit screen;

    public AuditResultListener(ScreenSecurityAudit screen) {
        this.screen = screen;
    }

    @Override
    public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
        // On success, checkPlayProtect(true) runs only for a non-null result that reports enabled;
        // otherwise nothing changes.
        if (task.isSuccessful()) {
            SafetyNetApi.VerifyAppsUserResponse response = task.getResult();
            if (response != null && response.isVerifyAppsEnabled()) {
                this.screen.checkPlayProtect(true);
            }
        } else {
            // Any exception raised while building or showing the toast is swallowed, so the
            // completion callback cannot throw.
            try {
                ToastHelper.showToast(this.screen.context, this.screen.getString(R.string.error_occurred));
            } catch (Exception ignored) {
            }
        }
    }
}
