package app.foreground;

import java.util.concurrent.TimeUnit;

/**
 * Polling task that reschedules itself. Each run asks the monitor for the foreground package and
 * reports changes to the main listener. It always reports the result to the pending listener, then
 * queues itself again on the monitor's executor.
 */
public class ForegroundPoller implements Runnable {
    public final ForegroundMonitor monitor;

    public ForegroundPoller(ForegroundMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        String foregroundApp = this.monitor.queryForegroundPackage();
        // For results A, A, "null", A, B the main listener gets A and then B. "null" is neither
        // reported nor stored, so a return to A after it counts as no change.
        if (this.monitor.listener != null && !foregroundApp.equals(ForegroundMonitor.PACKAGE_NAME_DEFAULT) && !foregroundApp.equals(this.monitor.lastPackage)) {
            this.monitor.lastPackage = foregroundApp;
            this.monitor.notifyListener(this.monitor.listener, foregroundApp);
        }
        if (this.monitor.pendingListener != null) {
            this.monitor.notifyListener(this.monitor.pendingListener, foregroundApp);
        }
        // Scheduled only after the work is done, so runs never overlap and the gap is measured
        // from the end of each run.
        this.monitor.executor.schedule(this, (long) this.monitor.intervalMillis, TimeUnit.MILLISECONDS);
    }
}
