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
        public void onCompleted(String code, boolean result, boolean forceRefresh);
    }

    /**
     * These interfaces are empty. Users cast implementers to concrete classes, as PackageReceiver
     * does with ThreatNotifier.
     */
    public interface Refreshable {
    }

    public interface Dismissable {
    }

    public interface Updatable {
    }

    /**
     * Global package receiver listener
     */
    public interface PackageListener {
    }

    public interface Closable {
    }

    public interface Startable {
    }

    public interface Retryable {
    }
}
