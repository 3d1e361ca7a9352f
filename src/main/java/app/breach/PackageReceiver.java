package app.breach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.activity.settings.Settings;
import com.renneza.antispy.deepdetective.database.DatabaseChooser;

import app.scan.task.ScanManager;
import app.scan.task.ScanTask;
import app.signature.database.SignatureManager;
import app.signature.database.SignatureRemoveTask;
import app.service.receiver.ThreatNotifier;

/**
 * Sets up a filter to monitor app installation and removal
 * e.g. if something has been removed which was flagged as
 * a threat, the list will be reloaded on-the-fly.
 */
public class PackageReceiver extends BroadcastReceiver {
    public final Callbacks.PackageListener listener;

    // Constructor
    public PackageReceiver(AlarmScheduler scheduler, Callbacks.PackageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action or a data URI carry no package to act on, so they are
        // ignored.
        if (intent.getAction() == null || intent.getData() == null) {
            return;
        }

        String action = intent.getAction();
        // For a package: URI the scheme-specific part is the bare package name.
        String packageName = intent.getData().getEncodedSchemeSpecificPart();

        // Remove allowed app list
        try {
            // The cached allowed list is cleared on every package change so it is rebuilt. A
            // failure here must not stop the handling below.
            DeviceStatus.instance.allowedApps = null;
        } catch (Throwable unused) {}

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) { // Installed app
            // Queue scan unless blocked in settings
            if (!Settings.isUpdateBlocked(context)) {
                ScanManager.executor.execute(new ScanTask(context, packageName, listener));
            }

        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // Remove signature
            SignatureManager engine = DeviceStatus.instance.getEngine();
            // Only a full uninstall gets here. A removal that is part of a replace carries
            // EXTRA_REPLACING and keeps its signature, filter entry and result.
            DatabaseChooser.executor.execute(new SignatureRemoveTask(engine, packageName));

            // Remove exceptions
            if (listener != null) {
                // The listener must be a ThreatNotifier; any other implementation fails this cast.
                ThreatNotifier threatNotifier = (ThreatNotifier) listener;

                DeviceStatus.instance.removeFilteredApp(packageName);

                // Remove result and refresh ui
                if (DeviceStatus.instance.removeResult(packageName) != null) {
                    // Home is refreshed only when a stored result was actually removed.
                    threatNotifier.refreshHome();
                }
            }
        }
    }
}
