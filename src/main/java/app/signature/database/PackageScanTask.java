/*
 * Builds and refreshes the stored record of installed apps, then starts the cloud signature check.
 * run walks the installed applications, hashes the APK of each package that is new or changed
 * since its stored row, and writes the queued rows in two batches after the loop. While the
 * manager's running flag is set it posts progress to the listener on the main thread. When
 * running, the cloud callback later clears that flag and delivers a single onResult(false).
 */
package app.signature.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.breach.Callbacks;
import app.signature.remote.CloudApi;
import app.userapp.store.UserApp;
import app.util.CommonUtils;

import com.renneza.antispy.DeviceStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageScanTask implements Runnable {
    public final SignatureManager manager;
    public final Context context;

    /**
     * Denominator for progress, set in run to 1.3 times the app count so the scan loop alone stays
     * below 100: with 100 apps it is 130 and the loop ends at 77.
     */
    public int total;
    /**
     * Packages handled so far, counted whether or not handling the package threw.
     */
    public int processed;

    public PackageScanTask(SignatureManager manager, Context context) {
        this.manager = manager;
        this.context = context;
        this.total = 0;
        this.processed = 0;
    }

    @Override
    public void run() {
        // These three stored keys are cleared every time a scan starts, before any package is
        // read.
        manager.preferences.preferences.edit().remove("deepdetective_signature_sha").apply();
        manager.preferences.preferences.edit().remove("deepdetective_signature_packages").apply();
        manager.preferences.preferences.edit().remove("deepdetective_signature_packages_new").apply();
        PackageManager packageManager = context.getPackageManager();
        final List<ApplicationInfo> applicationInfoList = CommonUtils.getInstalledApplications(context, PackageManager.GET_META_DATA);
        // The cast truncates, so small lists still reach 100 inside the loop: 3 apps give total 3,
        // while 10 apps give 13 and a final value of 77. With no apps the loop never runs, so no
        // division by zero occurs.
        total = (int) ((double)applicationInfoList.size() * 1.3d);

        // Rows are collected here and written after the loop in one call per list rather than one
        // per package.
        List<UserApp> usersAppInsertList = new ArrayList<>();
        List<UserApp> usersAppUpdateList = new ArrayList<>();

        for (ApplicationInfo app : applicationInfoList) {
            try {
                UserApp existingRecord = manager.userAppDao.findByName(app.packageName);
                long lastUpdateTime = packageManager.getPackageInfo(app.packageName, 0).lastUpdateTime;
                UserApp userApp = new UserApp(app.packageName, lastUpdateTime);

                // Only packages with no row, or whose install time is later than the stored one,
                // are hashed; unchanged packages keep their stored row untouched.
                if (existingRecord == null || existingRecord.lastUpdate < lastUpdateTime) {
                    File file = new File(app.publicSourceDir);
                    userApp.sha1 = "";
                    // Hashes the whole APK at publicSourceDir; sha1 is not computed here.
                    userApp.sha256 = CommonUtils.computeFileHash("SHA-256", file);

                    if (existingRecord == null) {
                        usersAppInsertList.add(userApp);
                    } else {
                        usersAppUpdateList.add(userApp);
                    }
                }
            } catch (Exception ignored) { }
            // A package that fails, for example one uninstalled since the list was read, is
            // skipped but still counted so progress keeps moving.
            processed++;
            // Progress is only reported while the manager is flagged as running, and a post is
            // made only when the rounded percentage changes, so consecutive packages at the same
            // value post nothing.
            if (manager.running) {
                final long progress = Math.round(((double) processed / (double) total) * 100f);
                if (manager.progress != progress) {
                    manager.progress = progress;
                    if (manager.listener != null) {
                        new Handler(Looper.getMainLooper()).post(new ProgressNotifier(this));
                    }
                }
            }
        }

        if (!usersAppInsertList.isEmpty()) {
            manager.userAppDao.insertAll(usersAppInsertList.toArray(new UserApp[0]));
        }
        if (!usersAppUpdateList.isEmpty()) {
            manager.userAppDao.updateAll(usersAppUpdateList.toArray(new UserApp[0]));
        }

        // Marks the first build as done, so a SignatureManager built later starts with running
        // false.
        manager.preferences.putBoolean("database_creation", false);
        // The flag is read once; it and its negation are passed as two flags, and a callback is
        // attached only when it is true.
        boolean running = manager.running;
        CloudApi.checkSignaturesInternal(context, false, true, running,
                !running,
                running ? new Callbacks.StatusCallback() {
                    @Override
                    public void onStarted() {
                        DeviceStatus.instance.updateCloudWarning(true);
                        finish();
                    }

                    @Override
                    public void onCompleted(String version, boolean updated, boolean hasNewEntries) {
                        // When the returned version equals this literal the cloud warning is
                        // raised before finishing.
                        if (version.equals("dd-0")) {
                            DeviceStatus.instance.updateCloudWarning(true);
                        }
                        finish();
                    }

                    // Clears running, then hands onResult(false) to the main thread.
                    public final void finish() {
                        manager.running = false;
                        if (manager.listener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the main thread because the listener may be
                                    // cleared between posting and running; nulling it afterwards
                                    // keeps onResult from firing twice.
                                    if (manager.listener != null) {
                                        manager.listener.onResult(false);
                                        manager.listener = null;
                                    }
                                }
                            });
                        }
                    }
                } : null);
    }
}
