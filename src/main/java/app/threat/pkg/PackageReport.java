/*
 * Wraps one installed app: the constructor fetches a PackageInfo with component, signature,
 * permission and library details, and each getter builds its report or value on first call and
 * caches it in a public field. The component reports, SignatureInfo and LibraryReport come from
 * that one PackageInfo or ApplicationInfo, so they reflect the package as it was when this object
 * was made. Values needing file access or a PackageManager query, such as the installer, launch
 * class and APK size, fall back to an empty string or zero on failure.
 */
package app.threat.pkg;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import app.util.CommonUtils;

import java.io.File;

public class PackageReport {
    public ApplicationInfo appInfo;

    public SignatureInfo signatureInfo;
    public PackageManager packageManager;
    public FeatureReport featureReport;
    public ServiceReport serviceReport;
    public ProviderReport providerReport;
    public ReceiverReport receiverReport;
    public ActivityReport activityReport;
    public PermissionReport permissionReport;
    public LibraryReport libraryReport;

    public String sha256;

    public String sha1Digest;
    public String cachedLabel;
    public String cachedDigest;
    public long apkSize = -1;
    public String launchClass;
    public PackageInfo packageInfo;
    public String installer;

    public boolean verified;

    /**
     * Throws NameNotFoundException when appInfo.packageName is not installed.
     */
    public PackageReport(@NonNull PackageManager pm,
                  @NonNull ApplicationInfo appInfo) throws PackageManager.NameNotFoundException {
        this.appInfo = appInfo;

        // components, intent filters, signatures, shared libraries, URI permission patterns,
        // permissions and configurations; signing certificates as well from Android 9 on
        packageInfo = pm.getPackageInfo(appInfo.packageName,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                                | PackageManager.GET_PROVIDERS | PackageManager.GET_INTENT_FILTERS | PackageManager.GET_SIGNATURES
                                | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_URI_PERMISSION_PATTERNS
                                | PackageManager.GET_PERMISSIONS | PackageManager.GET_CONFIGURATIONS
                                | PackageManager.GET_SIGNING_CERTIFICATES :
                        PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                                | PackageManager.GET_PROVIDERS | PackageManager.GET_INTENT_FILTERS | PackageManager.GET_SIGNATURES
                                | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_URI_PERMISSION_PATTERNS
                                | PackageManager.GET_PERMISSIONS | PackageManager.GET_CONFIGURATIONS);
        packageManager = pm;

        // Stores the result of CommonUtils.isInstalledBeforeSystem once; it is not refreshed
        // later.
        verified = CommonUtils.isInstalledBeforeSystem(pm, appInfo);
    }

    /**
     * Each report getter builds its report on first call from the PackageInfo fetched in the
     * constructor and returns the same object afterwards.
     */
    public ActivityReport getActivityReport() {
        if (activityReport == null)
            activityReport = new ActivityReport(packageInfo);

        return activityReport;
    }

    /**
     * Not cached: each call asks the PackageManager to load the label again.
     */
    public String getLabel() {
        return appInfo.loadLabel(packageManager).toString();

    }

    /**
     * Passes the APK file at publicSourceDir and the algorithm name to
     * CommonUtils.computeFileHash.
     */
    public final String computeDigest(String algorithm) {
        return CommonUtils.computeFileHash(algorithm, new File(appInfo.publicSourceDir));
    }

    public SignatureInfo getSignatureInfo() {
        if (signatureInfo == null)
            signatureInfo = new SignatureInfo(packageInfo);
        return signatureInfo;
    }

    public FeatureReport getFeatureReport() {
        if (featureReport == null)
            featureReport = new FeatureReport(packageInfo);

        return featureReport;
    }

    public String getInstaller() {
        if (installer == null)
        {
            try {
                installer = packageManager.getInstallerPackageName(appInfo.packageName);
            } catch (Exception ignore) { }

            // An empty string, whether from a null result or a thrown error, is cached too, so a
            // failed lookup is not retried.
            if (installer == null)
                installer = "";
        }

        return installer;
    }

    public LibraryReport getLibraryReport() {
        if (libraryReport == null)
            libraryReport = new LibraryReport(appInfo);

        return libraryReport;
    }

    @NonNull
    public String getLaunchClass() {
        if (launchClass == null) {
            try {
                // getLaunchIntentForPackage returns null for an app with no launcher entry; the
                // resulting NullPointerException is caught and "" is cached.
                launchClass = packageManager.getLaunchIntentForPackage(appInfo.packageName)
                        .getComponent().getClassName();
            } catch (Throwable ex) {
                launchClass = "";
            }
        }

        return launchClass;
    }

    public int getMinSdk() {
        // ApplicationInfo.minSdkVersion exists only from Android 7.0 (API 24), so older devices
        // get -1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? appInfo.minSdkVersion : -1;
    }

    public PermissionReport getPermissionReport() {
        if (permissionReport == null)
            permissionReport = new PermissionReport(packageInfo);

        return permissionReport;
    }

    public ProviderReport getProviderReport() {
        if (providerReport == null)
            providerReport = new ProviderReport(packageInfo);

        return providerReport;
    }

    public ReceiverReport getReceiverReport() {

        if (receiverReport == null)
            receiverReport = new ReceiverReport(packageInfo);

        return receiverReport;
    }

    public ServiceReport getServiceReport() {

        if (serviceReport == null)
            serviceReport = new ServiceReport(packageInfo);

        return serviceReport;
    }

    public String getSha256() {
        // Computed once from the APK file and reused on later calls.
        if (sha256 == null)
            sha256 = computeDigest("SHA-256");

        return sha256;
    }

    public long getApkSize() {
        // -1 marks not yet measured; File.length gives 0 for a missing file and a thrown error
        // also stores 0, so neither triggers another read.
        if (apkSize == -1) {
            try {
                apkSize = (new File(appInfo.publicSourceDir))
                        .length();
            } catch (Exception ex) {
                apkSize = 0;
            }
        }

        return apkSize;
    }

    public long getVersionCode() {
        // From Android 9 the long code includes the major version bits; earlier releases only have
        // the int versionCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            return packageInfo.getLongVersionCode();
        else
            return packageInfo.versionCode;
    }
}
