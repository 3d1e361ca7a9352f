/*
 * Finds out which app is in the foreground and hands the answer to listeners on the main thread.
 * The constructor picks the source once by platform level: UsageStatsProvider on API 21 and later,
 * ActivityManagerProvider before that. queryForegroundPackage checks the keyguard first and
 * returns PACKAGE_NAME_FACE while the device is locked. Otherwise it returns the provider's
 * answer, or PACKAGE_NAME_DEFAULT when there is none. The executor, interval, listeners and
 * lastPackage are public fields that ForegroundPoller reads and writes on each run. The executor
 * must be assigned before a poller runs, because the poller reschedules itself through it.
 */
package app.foreground;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import app.foreground.provider.ActivityManagerProvider;
import app.foreground.provider.ForegroundProvider;
import app.foreground.provider.UsageStatsProvider;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Determines the foreground application and notifies listeners on the main thread.
 */
public class ForegroundMonitor {

    /**
     * Returned when the provider yields null or empty.
     */
    public static final String PACKAGE_NAME_DEFAULT = "null";
    /**
     * Returned in place of the provider's answer whenever the keyguard is in restricted input
     * mode.
     */
    public static final String PACKAGE_NAME_FACE = "com.device.faceunlock";

    public final Context context;
    public final ForegroundProvider provider;
    public final Handler handler;
    public ScheduledExecutorService executor;
    public Runnable pollTask;

    /**
     * Delay in milliseconds between the end of one poller run and the start of the next, so 1000
     * gives about one query per second.
     */
    public int intervalMillis = 1000;

    public ForegroundListener listener;
    /**
     * The pending listener is called on every poll with the raw result, including
     * PACKAGE_NAME_DEFAULT and repeats. lastPackage starts empty, so the first real package seen
     * is always reported to the main listener.
     */
    public ForegroundListener pendingListener;
    public String lastPackage = "";

    public ForegroundMonitor(Context context) {
        this.context = context;
        // Bound to the main looper, so listener callbacks run on the main thread whichever thread
        // calls notifyListener.
        this.handler = new Handler(Looper.getMainLooper());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.provider = new UsageStatsProvider(context);
        } else {
            this.provider = new ActivityManagerProvider(context);
        }
    }


    /**
     * Listener to be notified of foreground changes
     */
    public interface ForegroundListener {
        void onForegroundChanged(String packageName);
    }

    /**
     * Notify listener on the main thread
     */
    public final void notifyListener(final ForegroundListener listener, final String packageName) {
        // The listener is captured as an argument. A call that is already posted still goes to
        // that listener even if the monitor's field changes before it runs.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onForegroundChanged(packageName);
            }
        });
    }

    /**
     * Get foreground application
     */
    public final String queryForegroundPackage() {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // Checked before the provider, so a locked device reports the fixed package even while
        // another app's activity is on top.
        if (myKM.inKeyguardRestrictedInputMode()) {
            // Lock screen is showing
            return PACKAGE_NAME_FACE;
        }
        String foregroundApp = this.provider.getForegroundPackage();
        // A null and an empty answer both become the string "null".
        return foregroundApp != null && !foregroundApp.isEmpty() ? foregroundApp : PACKAGE_NAME_DEFAULT;
    }
}
