package app.listeners.security;

import app.breach.ToastHelper;

import c.d.a.c.m.i;
import c.d.a.c.m.d_2;

import com.renneza.antispy.R;
import com.renneza.antispy.activity.screen.ScreenSecurityAudit;

public class AuditResultListener implements d_2<c.d.a.c.j.d_2.a_2> {

    public final ScreenSecurityAudit screen;

    public AuditResultListener(ScreenSecurityAudit screen) {
        this.screen = screen;
    }

    @Override
    public void a(i<c.d.a.c.j.d_2.a_2> task) {
        // On success, checkPlayProtect(true) runs only for a non-null result whose a() is true;
        // otherwise nothing changes.
        if (task.n()) {
            c.d.a.c.j.d_2.a_2 cl = task.j();
            if (cl != null && cl.a()) {
                this.screen.checkPlayProtect(true);
            }
        } else {
            // Any exception from the toast is swallowed, so this callback never throws.
            try {
                ToastHelper.showToast(this.screen.context, this.screen.C(R.string.error_occurred));
            } catch (Exception ignored) {
            }
        }
    }
}
