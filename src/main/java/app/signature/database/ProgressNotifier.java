/*
 * Main-thread runnable that sends the manager's progress, read when it runs rather than when it
 * was posted, to the listener as a string, skipping the call if no listener is set.
 */
package app.signature.database;


public class ProgressNotifier implements Runnable {
    public final PackageScanTask scanTask;

    public ProgressNotifier(PackageScanTask task) {
        this.scanTask = task;
    }

    @Override
    public void run() {
        if (scanTask.manager.listener != null) {
            scanTask.manager.listener.onProgress(String.valueOf(
                    scanTask.manager.progress));
        }
    }
}
