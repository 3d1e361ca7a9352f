/*
 * Scans installed applications on a background AsyncTask and reports each package and its threat
 * result to a Callbacks.Updatable on the main thread. doInBackground builds the package list with
 * the app's own package first and hashes each APK with SHA-256. It matches the hash, then the
 * package name, against all stored signatures and merges in rule-based results from
 * CommonUtils.createScanResult. Progress goes through publishProgress to onProgressUpdate, which
 * forwards each package and emits a percentage only when it changes. onPostExecute or onCancelled
 * end the scan and reset the shared currentTask.
 */
package app.scan.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.breach.Callbacks;
import app.signature.database.SignatureManager;
import app.signature.database.dao.SignatureRecord;
import app.threat.RiskLevel;
import app.threat.match.ThreatMatch;
import app.threat.pkg.PackageReport;
import app.scan.rules.ScanRule;
import app.scan.rules.UntrustedSourceRule;
import app.util.CommonUtils;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.activity.settings.Settings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanManager {

    /**
     * Shared pool with four worker threads; public and static, so every user of the class shares
     * the same one.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * Set back to null by both onPostExecute and onCancelled, so a scan that ends, either way,
     * leaves it null.
     */
    public static ScanAsyncTask currentTask;

    public static class ScanAsyncTask extends AsyncTask<Void, ScanAsyncTask.ScanProgress, Void> {

        /**
         * Held weakly so the running scan does not keep the Context alive; cleared and nulled once
         * the scan ends.
         */
        public WeakReference<Context> contextRef;
        public Callbacks.Updatable callback;

        public int totalCount = 0;
        public int processedCount = 0;
        /**
         * Starts at -1, which no rounded percentage can equal, so the first progress update always
         * reports a percentage.
         */
        public long lastPercent = -1;
        /**
         * Copied from DeviceStatus.instance.protecting at construction, passed to createScanResult
         * for each package, and turned off mid-scan if the app's own package is flagged as fake.
         */
        public boolean fullScan;

        public ScanAsyncTask(Context context, Callbacks.Updatable callback, ScanTask unused) {
            this.contextRef = new WeakReference<>(context);

            this.callback = callback;
            this.fullScan = DeviceStatus.instance.protecting;
        }

        @Override
        @SuppressLint("PackageManagerGetSignatures")
        protected Void doInBackground(Void... voids) {
            PackageManager packageManager = contextRef.get().getPackageManager();

            SignatureManager signatureManager = DeviceStatus.instance.getEngine();
            List<SignatureRecord> manualSignatures = signatureManager.signatureDao.getAllSignatures();

            List<ApplicationInfo> packageList = CommonUtils.getInstalledApplications(contextRef.get(), PackageManager.GET_META_DATA);
            try {
                // Puts the app's own package at index 0 so it is checked before any other; if the
                // lookup throws, the scan goes on without it.
                packageList.add(0, packageManager.getApplicationInfo("com.renneza.antispy", PackageManager.GET_META_DATA));
            } catch (Exception ignored) {
            }

            // Read after that insert so the count includes the app's own entry; it is the divisor
            // for the percentage.
            totalCount = packageList.size();
            ArrayList<ScanRule> rules = CommonUtils.loadLifeRules(contextRef.get());
            // The untrusted-installer rule is added only when it is enabled in settings, and it
            // receives the whitelisted installers.
            if (Settings.isUntrustedInstallerEnabled(contextRef.get()))
                rules.add(new UntrustedSourceRule(Settings.getWhitelistedInstallers(contextRef.get())));

            for (ApplicationInfo item : packageList) {
                // Cancellation is checked once per package, so a package that is already being
                // hashed finishes before the loop stops.
                if (isCancelled()) {
                    break;
                }

                ThreatMatch result = new ThreatMatch(item.packageName);
                try {
                    final File sourceApk = new File(item.publicSourceDir);

                    PackageReport defaultReport = new PackageReport(packageManager, item);
                    defaultReport.cachedLabel = "";
                    defaultReport.sha256 = CommonUtils.computeFileHash("SHA-256", sourceApk);

                    result.setSha256(defaultReport.getSha256());

                    // Match the stored signatures by APK hash first, then by package name
                    String[] hashes = {defaultReport.getSha256(), defaultReport.appInfo.packageName};
                    // indexOf compares with equals, so a match depends on how SignatureRecord
                    // defines equality; the first hit sets MALWARE and the stored malware name,
                    // and break skips the package-name check.
                    for (String hash : hashes) {
                        SignatureRecord check = new SignatureRecord(hash);
                        int index = manualSignatures.indexOf(check);
                        if (index >= 0) {
                            result.addTag(ScanRule.RuleTag.createMalware());
                            result.raiseType(RiskLevel.MALWARE);
                            result.setMalwareName(manualSignatures.get(index).malware);
                            break;
                        }
                    }

                    // Records whether the stored signatures flagged the package before the rule
                    // results are merged in.
                    boolean coreDetected = result.isMalware();
                    ThreatMatch detection = CommonUtils.createScanResult(defaultReport, fullScan, coreDetected, rules);
                    result.mergeFrom(detection);
                    // Only a package flagged by rules but not by a stored signature gets the
                    // ai_detected string as its name; a name taken from a signature is kept.
                    if (result.isMalware() && !coreDetected) {
                        try {
                            result.setMalwareName(contextRef.get().getString(R.string.ai_detected));
                        } catch (Exception ignored) {
                        }
                    }

                    // If the app's own package carries the fake-app tag, protection is switched
                    // off globally and fullScan is cleared, so every later package in this loop is
                    // scanned with fullScan false.
                    if (defaultReport.appInfo.packageName.equals("com.renneza.antispy") && result.getTags().contains(ScanRule.RuleTag.createFakeApp())) {
                        DeviceStatus.instance.protecting = false;
                        fullScan = false;
                    }
                } catch (Exception ignored) {
                }

                // Runs even when the try block threw, so the count still reaches totalCount and
                // the percentage can reach 100; such a package keeps whatever result was built
                // before the failure.
                processedCount++;
                // A result with RiskLevel.NONE is sent as null, so the callback receives a
                // ThreatMatch only for flagged packages.
                publishProgress(new ScanProgress(item.publicSourceDir, item.packageName, result.getType() == RiskLevel.NONE ? null : result, null));
            }
            manualSignatures.clear();
            packageList.clear();

            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            callback.onScanStarted();
        }

        protected void onProgressUpdate(ScanProgress... info) {
            super.onProgressUpdate(info);
            // Example: 3 of 7 processed gives 3 / 7 * 100 = 42.86, which rounds to 43.
            long percent = Math.round((double) processedCount / totalCount * 100.0);

            callback.onScanProgress(info[0].sourcePath, info[0].packageName, info[0].result);
            // Only a change in the rounded value calls onPercentUpdate, so several packages that
            // map to the same percent produce one update.
            if (lastPercent != percent) {
                lastPercent = percent;
                callback.onPercentUpdate(String.valueOf(percent));
            }
        }

        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // false marks a normal finish; onCancelled passes true instead.
            callback.onScanFinished(false);

            if (contextRef != null) {
                contextRef.clear();
                contextRef = null;
            }
            currentTask = null;
        }

        protected void onCancelled() {
            super.onCancelled();
            callback.onScanFinished(true);

            if (contextRef != null) {
                contextRef.clear();
                contextRef = null;
            }
            currentTask = null;
        }

        /**
         * Immutable per-package message from the background loop to onProgressUpdate; result is
         * null for packages with no findings.
         */
        public static class ScanProgress {
            public final String packageName;
            public final String sourcePath;
            public final ThreatMatch result;

            public ScanProgress(String path, String pkg, ThreatMatch result, ScanTask unused) {
                this.packageName = pkg;
                this.sourcePath = path;
                this.result = result;
            }
        }
    }
}
