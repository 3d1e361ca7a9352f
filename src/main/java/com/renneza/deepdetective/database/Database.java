/*
 * Keeps a local record of installed apps with their SHA-1 and SHA-256 hashes, plus the malware
 * signature table; both are reached through DAOs built on DatabaseChooser. Construction starts a
 * background pass over all installed packages that hashes new or updated APKs, stores them, and
 * then asks Cloud for a full signature refresh. Only on the first run does that pass report
 * percentage progress and completion to the DatabaseCreator listener on the main thread. Prefs
 * holds the signature version, the last check time, the trusted installer list and a one-time
 * creation flag.
 */
package com.renneza.deepdetective.database;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.renneza.deepdetective.Listener;
import app.activity.Prefs;
import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.deepdetective.database.DatabaseChooser;
import com.renneza.deepdetective.Utility;
import com.renneza.deepdetective.cloud.Cloud;
import com.renneza.deepdetective.database.signatures.Signature;
import com.renneza.deepdetective.database.signatures.SignatureDao;
import com.renneza.deepdetective.database.signatures.SignatureDao_Impl;
import com.renneza.deepdetective.database.userapps.UserApp;
import com.renneza.deepdetective.database.userapps.UserAppDao;
import com.renneza.deepdetective.database.userapps.UserAppDao_Impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Database {

    public static final String INTENTFILTER_SIGNATURE_UPDATE = "signature_update";
    private static final String KEY_DATABASE_CREATION = "database_creation";
    /**
     * The stored trusted-installer list is kept under this key.
     */
    private static final String KEY_WHITELIST_INSTALLER_PACKAGES = "deepdetective_whitelist_installer_packages2";

    public static final String KEY_UNTRUSTED_INSTALLER = "untrusted_installer";
    public static final String KEY_SIGNATURE_VERSION = "deepdetective_signature_version";
    public static final String KEY_SIGNATURE_LAST_CHECK = "deepdetective_signature_last_check";
    /**
     * Version reported until the cloud has sent one.
     */
    public static final String DEFAULT_VERSION = "dd-0";

    private UserAppDao userAppDao;
    private SignatureDao signatureDao;

    private Prefs tinyDB;
    /**
     * Last percentage sent to the listener; it starts at 1, so a first computed 1% is not posted
     * again.
     */
    private long oldPercentage = 1;
    /**
     * True only during the first build, until the cloud refresh that follows it finishes or fails.
     */
    private boolean creatingDatabase = false;
    public Listener.DatabaseCreator listener;

    public Database(final Context context) {
        this.tinyDB =  new Prefs(context);
        // The shared anti_spy_db (same UserApp and Signature tables) is built by the app's engine.
        DatabaseChooser databaseChooser = DeviceStatus.instance.getEngine() != null ? DatabaseChooser.instance : null;
        this.userAppDao = new UserAppDao_Impl(databaseChooser);
        // Only queues work on DatabaseChooser.executor, so the constructor returns before the scan
        // runs.
        updateUserAppDatabase(context);

        this.signatureDao = new SignatureDao_Impl(databaseChooser);
    }

    private void updateUserAppDatabase(final Context context) {
        // The flag reads as true only until it is first written, and it is cleared right away, so
        // only the first Database ever built reports creation progress.
        this.creatingDatabase = tinyDB.getBoolean(KEY_DATABASE_CREATION, true);
        tinyDB.putBoolean(KEY_DATABASE_CREATION, false);

        DatabaseChooser.executor.execute(new Runnable() {
            private int analyzedPackages = 0;
            private int maxPackages = 0;

            @Override
            public void run() {
                resetOld(context);
                PackageManager packageManager = context.getPackageManager();
                List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                // The extra 20 keeps progress below 100 during hashing: with 80 apps the maximum
                // is 100, and finishing all 80 shows 80%; the rest is left for the cloud step.
                maxPackages = applicationInfos.size() + 20;

                List<UserApp> newApps = new ArrayList<>();
                List<UserApp> updateApps = new ArrayList<>();
                for (ApplicationInfo applicationInfo : applicationInfos) {
                    try {
                        UserApp userApp = getUserApp(applicationInfo.packageName);
                        UserApp newUserApp = new UserApp(applicationInfo.packageName, packageManager.getPackageInfo(applicationInfo.packageName, 0).lastUpdateTime);
                        // A package is hashed only when it is unknown or its install update time
                        // is newer than the stored one, which avoids rehashing unchanged APKs.
                        if (userApp == null || userApp.lastUpdate < newUserApp.lastUpdate) {
                            File file = new File(applicationInfo.publicSourceDir);
                            newUserApp.packageSha1 = Utility.calculateSHA("SHA-1", file);
                            newUserApp.packageSha256 = Utility.calculateSHA("SHA-256", file);
                            if (userApp == null)
                                newApps.add(newUserApp);
                            else
                                updateApps.add(newUserApp);
                        }
                    } catch (Exception ignored) {
                    }
                    analyzedPackages++;
                    onProgressUpdate();
                }

                // New and changed rows are written in one batch each after the loop.
                if (!newApps.isEmpty())
                    userAppDao.insert(newApps.toArray(new UserApp[]{}));
                if (!updateApps.isEmpty())
                    userAppDao.update(updateApps.toArray(new UserApp[]{}));

                // Always a full scan without the throttle; the custom retry policy is used only
                // outside the first build, and only the first build gets a listener.
                Cloud.loadEntries(context, false, true, !creatingDatabase, creatingDatabase ? new Listener.CloudResponse() {
                    @Override
                    public void onSuccess(String version, boolean changes) {
                        finishedCreating();
                    }

                    @Override
                    public void onError() {
                        finishedCreating();
                    }

                    // Success and error both end creation: the flag is cleared, and the listener
                    // is told once and then dropped on the main thread.
                    private void finishedCreating() {
                        creatingDatabase = false;
                        if (listener != null) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPostExecute(false);
                                    listener = null;
                                }
                            });
                        }
                    }
                } : null);
            }

            private void onProgressUpdate() {
                if (!creatingDatabase) return;
                // Example: 37 of 120 packages gives 30.8, which rounds to 31, and a post happens
                // only when this differs from the last value.
                long currentPercentage = Math.round((double) analyzedPackages / maxPackages * 100);
                if (oldPercentage != currentPercentage) {
                    oldPercentage = currentPercentage;
                    if (listener != null)
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The value is read when the post runs, so it may already be a
                                // later percentage.
                                listener.onProgressUpdate(String.valueOf(oldPercentage));
                            }
                        });
                }
            }
        });
    }

    /**
     * Runs asynchronously: an unknown package is inserted, and a known one is updated only when
     * its SHA-256 differs, so equal hashes leave the row alone.
     */
    public void addUserApp(final UserApp newUserApp) {
        DatabaseChooser.executor.execute(new Runnable() {
            @Override
            public void run() {
                UserApp userApp = userAppDao.getUserApp(newUserApp.packageName);
                if (userApp == null) {
                    userAppDao.insert(newUserApp);
                } else if (!userApp.packageSha256.equals(newUserApp.packageSha256)) {
                    userAppDao.update(newUserApp);
                }
            }
        });
    }

    /**
     * Deletion is queued on the same executor, so it runs after any add queued before it.
     */
    public void removeUserApp(String packageName) {
        DatabaseChooser.executor.execute(new Runnable() {
            @Override
            public void run() {
                userAppDao.delete(packageName);
            }
        });
    }

    /**
     * Unlike add and remove, these reads run on the caller's thread.
     */
    public UserApp getUserApp(String packageName) {
        return userAppDao.getUserApp(packageName);
    }

    public List<UserApp> getAllUserApp() {
        return userAppDao.getAllUserApp();
    }

    public List<String> getAllPackageNames() {
        return userAppDao.getAllPackageNames();
    }

    /**
     * SHA-1 values come first, then SHA-256 values, in one list that Cloud sends as a single
     * string.
     */
    public List<String> getAllPackageSha() {
        List<String> shaList = new ArrayList<>(userAppDao.getAllPackageSha1());
        shaList.addAll(userAppDao.getAllPackageSha256());
        return shaList;
    }

    public List<String> getMissingPackageNames(long lastUpdate) {
        return userAppDao.getAllMissingPackageNames(lastUpdate);
    }

    /**
     * Both lists use the same lastUpdate cutoff that Cloud passes from its last scan time.
     */
    public List<String> getMissingPackageSha(long lastUpdate) {
        List<String> shaList = new ArrayList<>(userAppDao.getAllMissingPackageSha1(lastUpdate));
        shaList.addAll(userAppDao.getAllMissingPackageSha256(lastUpdate));
        return shaList;
    }

    public void addSignature(Signature signature) {
        signatureDao.insert(signature);
    }

    public void removeSignature(String packageName) {
        signatureDao.delete(packageName);
    }

    /**
     * A null list, from a reply without a removal array, deletes nothing.
     */
    public void removeSignatures(List<String> packageNames) {
        if (packageNames == null) return;
        signatureDao.delete(packageNames);
    }

    public List<Signature> getSignatures() {
        return signatureDao.getAllSignatures();
    }

    /**
     * Looks up by package name and both hashes together.
     */
    public Signature containsSignatureFor(UserApp app) {
        return signatureDao.getSignature(app.packageName, app.packageSha1, app.packageSha256);
    }

    /**
     * Falls back to this app's own install update time, or to now if that lookup fails, when no
     * check has been stored.
     */
    public static long getLastCheck(Context context) {
        long lastUpdateDeepDetective = System.currentTimeMillis();
        try {
            lastUpdateDeepDetective = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Prefs(context).getLong(Database.KEY_SIGNATURE_LAST_CHECK, lastUpdateDeepDetective);
    }

    public static String getVersion(Context context) {
        return new Prefs(context).getString(KEY_SIGNATURE_VERSION, DEFAULT_VERSION);
    }

    /**
     * Deletes three older Prefs keys on every scan; nothing here reads them.
     */
    private static void resetOld(Context context) {
        Prefs tinyDB = new Prefs(context);
        tinyDB.remove("deepdetective_signature_sha");
        tinyDB.remove("deepdetective_signature_packages");
        tinyDB.remove("deepdetective_signature_packages_new");
    }

    public void putTrustedSources(ArrayList<String> trustedSources) {
        tinyDB.putStringList(KEY_WHITELIST_INSTALLER_PACKAGES, trustedSources);
    }

    /**
     * With nothing stored, four default installer packages are returned; the list is not saved
     * until putTrustedSources is called.
     */
    public ArrayList<String> getTrustedSources() {
        ArrayList<String> sources = tinyDB.getListString(KEY_WHITELIST_INSTALLER_PACKAGES, null);
        if (sources == null)
            sources = new ArrayList<>(Arrays.asList("com.sec.android.app.samsungapps", "com.android.vending", "com.amazon.venezia", "org.fdroid.fdroid"));
        return sources;
    }

    public boolean isCreatingDatabase() {
        return creatingDatabase;
    }

    /**
     * The new listener is sent the current percentage right away on the caller's thread, before it
     * is stored; a null listener throws.
     */
    public void setListener(Listener.DatabaseCreator listener) {
        listener.onProgressUpdate(String.valueOf(oldPercentage));
        this.listener = listener;
    }
}
