package app.breach;

/**
 * Callback interfaces shared across the app.
 */
public class Callbacks {

    /**
     * Simple listener with boolean response
     */
    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Listener for the start and completion of a task.
     */
    public interface StatusCallback {
        public void onStarted();
        public void onCompleted(String version, boolean changed, boolean newEntries);
    }

    /**
     * Some users still cast implementers to concrete classes, as PackageReceiver does with
     * ThreatNotifier.
     */
    public interface Refreshable {
        void onResult(boolean cancelled);
        void onProgress(String percent);
    }

    public interface Dismissable {
    }

    public interface Updatable {
        void onScanStarted();
        void onScanProgress(String sourcePath, String packageName, app.threat.match.ThreatMatch result);
        void onPercentUpdate(String percent);
        void onScanFinished(boolean cancelled);
    }

    /**
     * Global package receiver listener
     */
    public interface PackageListener {
        void onThreatDetected(app.threat.match.ThreatMatch threatMatch);
    }

    public interface Closable {
        void onFailure(int errorCode);
        void onBreachResult(String mail, boolean breached, int breaches);
    }

    public interface Startable {
    }

    public interface Retryable {
    }
}
