/*
 * Checks one package by name on whichever thread runs it: it hashes the APK, stores a UserApp row
 * through the signature manager, then applies the rule set. A rule-based malware verdict or a
 * stored signature match is posted to the listener on the main looper. Otherwise a signature
 * refresh is requested through CloudApi and the local lookup is repeated when it completes. Any
 * exception, such as a package that is no longer installed, ends the run without a callback.
 */
package app.scan.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.breach.Callbacks;
import app.signature.database.SignatureManager;
import app.signature.database.dao.SignatureRecord;
import app.userapp.store.UserApp;
import app.signature.remote.CloudApi;
import app.threat.RiskLevel;
import app.threat.match.ThreatMatch;
import app.threat.pkg.PackageReport;
import app.scan.rules.ScanRule;
import app.scan.rules.UntrustedSourceRule;
import app.util.CommonUtils;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.activity.settings.Settings;

import java.io.File;
import java.util.ArrayList;

public class ScanTask implements Runnable {
    public final Context context;
    public final String packageName;
    public final Callbacks.PackageListener callback;

    public ScanTask(Context context, String packageName, Callbacks.PackageListener callback) {
        this.context = context;
        this.packageName = packageName;
        this.callback = callback;
    }

    public void run() {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);

            // lastUpdateTime from PackageInfo becomes the row's last_update, which the
            // time-filtered UserAppDao queries compare against.
            final UserApp userApp = new UserApp(packageName, packageManager.getPackageInfo(packageName, 0).lastUpdateTime);
            final File sourceApk = new File(appInfo.publicSourceDir);

            userApp.sha1 = "";
            // Computed before the row is inserted, so the stored row carries the APK's SHA-256.
            userApp.sha256 = CommonUtils.computeFileHash("SHA-256", sourceApk);

            SignatureManager signatureManager = DeviceStatus.instance.getEngine();
            signatureManager.insertUserApp(userApp);

            PackageReport defaultReport = new PackageReport(packageManager, appInfo);
            // sha1 was just set to "", so the report's cachedLabel gets that same value.
            defaultReport.cachedLabel = userApp.sha1;
            defaultReport.sha256 = userApp.sha256;

            ArrayList<ScanRule> rules = CommonUtils.loadLifeRules(context);
            if (Settings.isUntrustedInstallerEnabled(context)) {
                rules.add(new UntrustedSourceRule(Settings.getWhitelistedInstallers(context)));
            }

            final ThreatMatch result = new ThreatMatch(packageName);
            result.setSha256(userApp.sha256);

            // Unlike the full scan, coreDetected is always false here, because stored signatures
            // are checked only afterwards and only when the rules find no malware.
            ThreatMatch detection = CommonUtils.createScanResult(defaultReport, DeviceStatus.instance.protecting, false, rules);
            result.mergeFrom(detection);

            if (result.isMalware()) {
                if (callback != null) {
                    // Posted to the main looper so the listener runs on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            callback.onThreatDetected(result);
                        }
                    });
                }
            } else {
                // Looks up a stored signature with the package name and hash; a match marks the
                // result as malware under the stored name.
                SignatureRecord local = signatureManager.signatureDao.findSignature(userApp.packageName, userApp.sha256);
                if (local != null) {
                    result.addTag(ScanRule.RuleTag.createMalware());
                    result.raiseType(RiskLevel.MALWARE);
                    result.setMalwareName(local.malware);

                    if (callback != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                callback.onThreatDetected(result);
                            }
                        });
                    }
                } else {
                    // Not known locally: refresh signatures and check again once done
                    CloudApi.checkSignaturesInternal(context, false, false, true, true, new Callbacks.StatusCallback() {
                        public void onStarted() {
                            // Reports early only when the rules already gave a level other than
                            // NONE, that is, a finding below malware.
                            if (callback != null && result.getType() != RiskLevel.NONE) {
                                callback.onThreatDetected(result);
                            }
                        }

                        public void onCompleted(String msg, boolean showRetry, boolean success) {
                            // Repeats the same lookup after the refresh, so a signature fetched
                            // during it is now found.
                            SignatureRecord cloud = signatureManager.signatureDao.findSignature(userApp.packageName, userApp.sha256);
                            if (cloud != null) {
                                result.addTag(ScanRule.RuleTag.createMalware());
                                result.raiseType(RiskLevel.MALWARE);
                                result.setMalwareName(cloud.malware);
                            }

                            // May report the same ThreatMatch a second time if onStarted already
                            // reported it.
                            if (callback != null && result.getType() != RiskLevel.NONE) {
                                callback.onThreatDetected(result);
                            }
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        }
    }
}
