/*
 * Keeps the app-wide scan state: detections are sorted by package name into three maps (threats,
 * suspicious, warnings), with ordered display maps kept alongside them, and the status level,
 * button mode and colour are read from whichever maps are non-empty. onCreate sets the static
 * instance once, then restores filter entries and stored detections from Prefs, dropping packages
 * no longer installed except the settingKeys names. Every add method first checks shouldReport and
 * clears the package from any category through removeResult, so a changed match moves between
 * categories rather than appearing twice. Each change rewrites the full list under its storage
 * key, and new detections (create true) are also recorded as statistics and passed to
 * CloudApi.logMalwareDetection.
 */
package com.renneza.antispy;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

import androidx.lifecycle.LifecycleObserver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.google.firebase.FirebaseApp;

import app.activity.Billing;
import app.activity.DeviceStatusClickListener;
import app.activity.Prefs;
import app.listeners.HomeTimerTask;
import app.signature.database.SignatureManager;
import app.signature.remote.CloudApi;
import app.scan.report.ReportReason;
import app.scan.report.ScanReport;
import app.threat.RiskLevel;
import app.threat.match.ThreatMatch;
import app.scan.rules.ScanRule;
import app.breach.Callbacks;
import app.breach.LicenceItem;
import app.details.adapter.DetailsAdapter;
import app.util.locale.LocaleHelper;
import app.util.CommonUtils;

import com.renneza.antispy.activity.ActivityAllowedApps;
import com.renneza.antispy.utility.view.MainButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class DeviceStatus extends Application implements LifecycleObserver {

    /**
     * Set only by the first onCreate; updateCloudWarning reaches the add and remove methods
     * through it.
     */
    public static DeviceStatus instance;

    /**
     * Decides whether a match may be recorded, from the filter entry for its package. An active
     * entry always suppresses it. While protecting, a checked entry suppresses it only if the
     * stored item's tagHash equals the match's, and otherwise the stale entry is removed. When not
     * protecting, or the entry is null, the entry is removed. A package with no entry, or with an
     * unchecked entry while protecting, returns true and keeps its entry.
     */
    public boolean shouldReport(ThreatMatch threatMatch) {
        if (filteredApps.containsKey(threatMatch.getPackageName())) {
            LicenceItem licenceItem = filteredApps.get(threatMatch.getPackageName());
            if (licenceItem != null) {
                if (licenceItem.active) {
                    return false;
                } else if (protecting) {
                    if (licenceItem.checked) {
                        // Example: the entry was checked when the tags hashed to A and the match
                        // now hashes to B, so the entry is dropped and the changed app is reported
                        // again.
                        if (licenceItem.item.tagHash() != threatMatch.tagHash()) {
                            removeFilteredApp(threatMatch.getPackageName());
                        } else {
                            return false;
                        }
                    }
                } else {
                    removeFilteredApp(threatMatch.getPackageName());
                }
            } else {
                removeFilteredApp(threatMatch.getPackageName());
            }
        }
        return true;
    }

    public ArrayList<ActivityAllowedApps.ListItem> allowedApps;

    /**
     * Keyed by licenceItem.getPackageName(), so a new item replaces an older one with the same name. The
     * whole map is stored again. Failures are swallowed, so memory and storage can differ.
     */
    public void addFilteredApp(LicenceItem licenceItem) {
        try {
            filteredApps.put(licenceItem.getPackageName(), licenceItem);
            storage.putObjectList("filtered_apps", new ArrayList<>(filteredApps.values()));
        } catch (Exception e) {
            // Ignore...
        }
    }

    /**
     * Storage is rewritten only when an entry was actually removed, and failures are swallowed as
     * in addFilteredApp.
     */
    public void removeFilteredApp(String packageName) {
        try {
            if (filteredApps.remove(packageName) != null) {
                storage.putObjectList("filtered_apps", new ArrayList<>(filteredApps.values()));
            }
        } catch (Exception e) {
            // Ignore...
        }
    }

    /**
     * Suspicious and Threat share the red button, while Warning and any other level fall to
     * orange.
     */
    public MainButton.ButtonMode getButtonState() {
        switch (getThreatLevel()) {
            case Safe:
                return MainButton.ButtonMode.Green;
            case Suspicious:
            case Threat:
                return MainButton.ButtonMode.Red;
            case Warning:
            default:
                return MainButton.ButtonMode.Orange;
        }
    }

    /**
     * The most severe non-empty map wins: for example, one warning plus one suspicious match gives
     * Suspicious, and all three empty gives Safe.
     */
    public final ThreatLevel getThreatLevel() {
        if (threats.size() > 0)
            return ThreatLevel.Threat;
        else if (suspicious.size() > 0)
            return ThreatLevel.Suspicious;
        else if (warnings.size() > 0)
            return ThreatLevel.Warning;
        else
            return ThreatLevel.Safe;
    }

    /**
     * Returns a colour resource id, not a colour value; unlike the button, Suspicious and Threat
     * get different reds.
     */
    public int getStatusColor() {
        switch (getThreatLevel()) {
            case Safe:
                return R.color.accentGreen;
            case Suspicious:
                return R.color.accentRedLight;
            case Threat:
                return R.color.accentRed;
            case Warning:
            default:
                return R.color.accentOrange;
        }
    }

    /**
     * Set from Billing.isLicensed in updateScreenProtector and cleared when this app's own package
     * is flagged as fake; shouldReport reads it to decide whether checked filter entries still
     * apply.
     */
    public boolean protecting = false;
    /**
     * Once false, updateScreenProtector stops changing protecting, so licensing cannot turn
     * protection back on.
     */
    public boolean appChecksEnabled = true;
    /**
     * Guards the Billing.verifyPurchases call in onCreate so it starts at most once per instance.
     */
    public boolean cloudSyncStarted = false;
    public boolean purchasesChecked = false;
    public boolean proVersion = false;

    /**
     * Holds the Volley request queue from CloudApi.newRequestQueue; saved settings live in storage
     * instead.
     */
    public RequestQueue prefs;
    public Prefs storage;
    /**
     * Created in onCreate; getEngine creates it on demand if it is still null.
     */
    public SignatureManager engine;

    /**
     * updateCloudWarning casts this to HomeTimerTask to post a screen refresh, so it must be one
     * when set.
     */
    public Callbacks.Retryable listener;

    /**
     * Pseudo package names for device-setting findings: restore keeps them although no such
     * package is installed, and addWarning shows them in settingResults instead of warningResults.
     */
    public static String[] settingKeys = new String[]{
            "com.renneza.antispy.never_scanned",
            "com.renneza.antispy.cloud_outdated"
    };

    /**
     * Detections keyed by package name; getThreatLevel and hasNoResults read only these three
     * maps, never the display maps.
     */
    public final Map<String, ThreatMatch> warnings = new HashMap<>();
    public final Map<String, ThreatMatch> threats = new HashMap<>();
    public final Map<String, ThreatMatch> suspicious = new HashMap<>();

    /**
     * Filter entries consulted by shouldReport, saved as a list under filtered_apps.
     */
    public final Map<String, LicenceItem> filteredApps = new HashMap<>();

    /**
     * Display items in insertion order, kept in step with the matching detection maps by the add
     * and remove methods.
     */
    public final LinkedHashMap<String, DetailsAdapter.Item> warningResults = new LinkedHashMap<>();
    public final LinkedHashMap<String, DetailsAdapter.Item> settingResults = new LinkedHashMap<>();
    public final LinkedHashMap<String, DetailsAdapter.Item> suspiciousResults = new LinkedHashMap<>();
    public final LinkedHashMap<String, DetailsAdapter.Item> threatResults = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup runs only for the first instance; a later onCreate leaves the static and all state
        // as they were.
        if (instance == null) {
            instance = this;

            FirebaseApp.initializeApp(getApplicationContext());
            // Created before the steps below, which read and write saved lists through it.
            storage = new Prefs(getApplicationContext());

            engine = new SignatureManager(this);

            prefs = CloudApi.newRequestQueue(this);
            // Loads the licence state into protecting before restored detections pass through
            // shouldReport, which depends on it.
            updateScreenProtector();

            if (!cloudSyncStarted) {
                cloudSyncStarted = true;
                Billing.verifyPurchases(getApplicationContext(), true, new DeviceStatusClickListener(this, null));
            }

            // Restores saved filter entries; a later entry with the same package name replaces an
            // earlier one.
            ArrayList<LicenceItem> filteredApps = (ArrayList<LicenceItem>) (ArrayList) storage.getObjectList("filtered_apps", LicenceItem.class);
            for (LicenceItem item : filteredApps) {
                this.filteredApps.put(item.getPackageName(), item);
            }
            // One-time migration: the flag defaults to true and is cleared first, then each old
            // whitelisted package becomes an active filter entry and so is never reported. A
            // failure is ignored and, with the flag already false, never retried.
            if (storage.preferences.getBoolean("old_whitelist", true)) {
                storage.putBoolean("old_whitelist", false);
                try {
                    ArrayList<String> whitelist = storage.getStringList("whitelisted_apps");
                    for (String packageName : whitelist) {
                        LicenceItem licenceItem = new LicenceItem(new ThreatMatch(packageName));
                        licenceItem.active = true;
                        this.filteredApps.put(packageName, licenceItem);
                    }
                    storage.putObjectList("filtered_apps", new ArrayList<>(this.filteredApps.values()));
                } catch (Exception ignored) {
                }
            }

            // Stored matches are merged in the order threats, suspicious, warnings and re-added
            // with create false, so they are not recorded or sent again. A NullPointerException
            // anywhere skips the rest of the restore.
            try {
                ArrayList<Object> list = storage.getObjectList("found_matches_threats", ThreatMatch.class);
                list.addAll(storage.getObjectList("found_matches_suspicious", ThreatMatch.class));
                list.addAll(storage.getObjectList("found_matches_warnings", ThreatMatch.class));

                // One-time conversion of the older ScanReport lists, guarded by its own flag in
                // the same way as the whitelist migration.
                if (storage.preferences.getBoolean("old_spyware", true)) {
                    storage.putBoolean("old_spyware", false);
                    try {
                        list.addAll(storage.getObjectList("found_threats", ScanReport.class));
                        list.addAll(storage.getObjectList("found_warnings", ScanReport.class));
                    } catch (Exception e) {
                        // Ignore...
                    }
                }

                PackageManager pm = getPackageManager();
                for (Object o : list) {
                    if (o instanceof ThreatMatch) {
                        ThreatMatch match = (ThreatMatch) o;
                        // Matches for uninstalled packages are dropped; the settingKeys names are
                        // kept because they name no real package. The category is chosen with
                        // malware checked before suspicious.
                        if (CommonUtils.isPackageInstalled(match.getPackageName(), pm) || Arrays.asList(settingKeys).contains(match.getPackageName())) {
                            if (match.isMalware()) {
                                addThreat(match, false);
                            } else if (match.isSuspicious()) {
                                addSuspicious(match, false);
                            } else {
                                addWarning(match, false);
                            }
                        }
                    } else if (o instanceof ScanReport) {
                        // Old reports become new matches added with create true, so they are saved
                        // under the new keys and recorded and sent like fresh detections. A report
                        // that is neither spyware nor carries either reason is dropped.
                        ScanReport report = (ScanReport) o;
                        if (CommonUtils.isPackageInstalled(report.getPackageName(), pm) || Arrays.asList(settingKeys).contains(report.getPackageName())) {
                            ThreatMatch threatMatch = new ThreatMatch(report.getPackageName());
                            if (report.isSpyware()) {
                                threatMatch.addTag(ScanRule.RuleTag.createMalware());
                                threatMatch.raiseType(RiskLevel.MALWARE);
                                threatMatch.setMalwareName(report.getMalwareName());
                                addThreat(threatMatch, true);
                            } else if (report.hasReason(ReportReason.unknownInstaller)) {
                                threatMatch.addTag(ScanRule.RuleTag.createUntrustedSource());
                                threatMatch.raiseType(RiskLevel.WARNING);
                                addWarning(threatMatch, true);
                            } else if (report.hasReason(ReportReason.neverScanned)) {
                                threatMatch.addTag(ScanRule.RuleTag.createNeverScanned());
                                threatMatch.raiseType(RiskLevel.WARNING);
                                addWarning(threatMatch, true);
                            }
                        }
                    }
                }
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * Creates the engine on first use if onCreate has not set it.
     */
    public SignatureManager getEngine() {
        if (engine == null) {
            engine = new SignatureManager(this);
        }
        return engine;
    }

    /**
     * Picks the category from the match itself, malware before suspicious before warning, always
     * with create true. Returns false when the chosen add method skipped the match.
     */
    public boolean addDetection(ThreatMatch threatMatch) {
        if (threatMatch.isMalware()) {
            return addThreat(threatMatch, true);
        } else if (threatMatch.isSuspicious()) {
            return addSuspicious(threatMatch, true);
        } else {
            return addWarning(threatMatch, true);
        }
    }

    /**
     * Records only if shouldReport allows it and hashValue differs from the stored match, so
     * repeating an identical match returns false and sends nothing. removeResult first clears the
     * package from any category, which moves a match when its severity changes.
     */
    public final boolean addThreat(ThreatMatch threatMatch, boolean create) {
        String packageName = threatMatch.getPackageName();
        ThreatMatch before = threats.get(packageName);
        if (DeviceStatus.this.shouldReport(threatMatch) && (before == null || before.hashValue() != threatMatch.hashValue())) {
            removeResult(packageName);
            threats.put(packageName, threatMatch);
            threatResults.put(packageName, new DetailsAdapter.Item(DetailsAdapter.Item.Type.Malware, threatMatch));
            // This app's own package carrying the fake-app tag sets a saved flag and turns off
            // protection; with appChecksEnabled false, updateScreenProtector cannot turn it back
            // on.
            if (packageName.equals("com.renneza.antispy") && threatMatch.getTags().contains(ScanRule.RuleTag.createFakeApp())) {
                storage.putBoolean("self_fake_app", true);
                appChecksEnabled = false;
                protecting = false;
            }
            if (create) {
                // The whole list is rewritten each time, in HashMap iteration order rather than
                // detection order.
                storage.putObjectList("found_matches_threats", new ArrayList<>(threats.values()));

                CommonUtils.recordStatistic(this, String.format(LocaleHelper.getLocale(this), getString(R.string.detected_threat), threatMatch.getPackageName()));
                // The installer is looked up; a failed lookup or none (sideloaded) is reported as ""
                String installer;
                try {
                    installer = getPackageManager().getInstallerPackageName(threatMatch.getPackageName());
                    if (installer == null) installer = "";
                } catch (Exception e) {
                    installer = "";
                }
                LinkedHashSet<ScanRule.RuleTag> tags = threatMatch.getTags();
                String malwareName = threatMatch.getMalwareName();
                // A malware name that is set and is not the text null is added as a MALWARE tag
                // before the tag list is sent.
                if (malwareName != null && !malwareName.isEmpty() && !malwareName.equals("null")) {
                    tags.add(new ScanRule.RuleTag(malwareName, RiskLevel.MALWARE));
                }
                CloudApi.logMalwareDetection(this, threatMatch.getPackageName(), installer, CommonUtils.getDeviceName(), String.valueOf(Build.VERSION.SDK_INT), Arrays.toString(tags.toArray()), threatMatch.getSha256(), "malware", true);
            }
            return true;
        }
        return false;
    }

    /**
     * Follows the same steps as addThreat for the suspicious category, without the self-package
     * check or the malware-name tag.
     */
    public final boolean addSuspicious(ThreatMatch threatMatch, boolean create) {
        String packageName = threatMatch.getPackageName();
        ThreatMatch before = suspicious.get(packageName);
        if (DeviceStatus.this.shouldReport(threatMatch) && (before == null || before.hashValue() != threatMatch.hashValue())) {
            removeResult(packageName);
            suspicious.put(threatMatch.getPackageName(), threatMatch);
            suspiciousResults.put(packageName, new DetailsAdapter.Item(DetailsAdapter.Item.Type.Suspicious, threatMatch));
            if (create) {
                storage.putObjectList("found_matches_suspicious", new ArrayList<>(suspicious.values()));

                CommonUtils.recordStatistic(this, String.format(LocaleHelper.getLocale(this), getString(R.string.detected_suspicious), threatMatch.getPackageName()));
                // The installer is looked up; a failed lookup or none (sideloaded) is reported as ""
                String installer;
                try {
                    installer = getPackageManager().getInstallerPackageName(threatMatch.getPackageName());
                    if (installer == null) installer = "";
                } catch (Exception e) {
                    installer = "";
                }
                CloudApi.logMalwareDetection(this, threatMatch.getPackageName(), installer, CommonUtils.getDeviceName(), String.valueOf(Build.VERSION.SDK_INT), Arrays.toString(threatMatch.getTags().toArray()), threatMatch.getSha256(), "suspicious", true);
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike the other add methods, the list is saved before the display split, so settingKeys
     * entries are persisted but never recorded as statistics or sent.
     */
    public final boolean addWarning(ThreatMatch threatMatch, boolean create) {
        String key = threatMatch.getPackageName();
        ThreatMatch before = warnings.get(key);
        if (DeviceStatus.this.shouldReport(threatMatch) && (before == null || before.hashValue() != threatMatch.hashValue())) {
            removeResult(key);
            warnings.put(key, threatMatch);
            if (create) storage.putObjectList("found_matches_warnings", new ArrayList<>(warnings.values()));
            if (Arrays.asList(settingKeys).contains(key)) {
                settingResults.put(key, new DetailsAdapter.Item(DetailsAdapter.Item.Type.Setting, threatMatch));
            } else {
                warningResults.put(key, new DetailsAdapter.Item(DetailsAdapter.Item.Type.Warning, threatMatch));

                if (create) {
                    CommonUtils.recordStatistic(this, String.format(LocaleHelper.getLocale(this), getString(R.string.detected_warning), threatMatch.getPackageName()));
                    // The installer is looked up; a failed lookup or none (sideloaded) is reported as ""
                    String installer;
                    try {
                        installer = getPackageManager().getInstallerPackageName(threatMatch.getPackageName());
                        if (installer == null) installer = "";
                    } catch (Exception e) {
                        installer = "";
                    }
                    LinkedHashSet<ScanRule.RuleTag> tags = threatMatch.getTags();
                    // A warning whose only tag is untrusted source is still recorded as a
                    // statistic but not sent; any other tag set is sent.
                    if (tags.size() != 1 || !tags.contains(ScanRule.RuleTag.createUntrustedSource()))
                        CloudApi.logMalwareDetection(this, threatMatch.getPackageName(), installer, CommonUtils.getDeviceName(), String.valueOf(Build.VERSION.SDK_INT), Arrays.toString(tags.toArray()), threatMatch.getSha256(), "warning", true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Tries warnings, then suspicious, then threats, stopping at the first hit, and rewrites only
     * the list it changed. Returns null when the key is in none of them.
     */
    public @Nullable
    ThreatMatch removeResult(String key) {
        ThreatMatch threatMatch = removeWarning(key);
        if (threatMatch == null) {
            threatMatch = suspicious.remove(key);
            if (threatMatch != null) {
                suspiciousResults.remove(threatMatch.getPackageName());
                storage.putObjectList("found_matches_suspicious", new ArrayList<>(suspicious.values()));
            }
        }
        if (threatMatch == null) {
            threatMatch = threats.remove(key);
            if (threatMatch != null) {
                threatResults.remove(threatMatch.getPackageName());
                storage.putObjectList("found_matches_threats", new ArrayList<>(threats.values()));
            }
        }
        return threatMatch;
    }

    /**
     * Removes the display item from settingResults or warningResults, using the same settingKeys
     * test addWarning used to place it.
     */
    public @Nullable
    ThreatMatch removeWarning(String key) {
        ThreatMatch threatMatch = warnings.remove(key);
        if (threatMatch != null) {
            if (Arrays.asList(settingKeys).contains(threatMatch.getPackageName())) {
                settingResults.remove(threatMatch.getPackageName());
            } else {
                warningResults.remove(threatMatch.getPackageName());
            }
            storage.putObjectList("found_matches_warnings", new ArrayList<>(warnings.values()));
        }
        return threatMatch;
    }

    /**
     * Does nothing while listener is null. A refresh is posted only when the warning really
     * changes, since addWarning returns false for an identical match and removeWarning returns
     * null when it is absent.
     */
    public void updateCloudWarning(boolean outdated) {
        if (listener != null) {
            HomeTimerTask listener = (HomeTimerTask) DeviceStatus.this.listener;
            if (outdated) {
                ThreatMatch threatMatch = new ThreatMatch("com.renneza.antispy.cloud_outdated");
                threatMatch.addTag(new ScanRule.RuleTag("CloudOutdated", RiskLevel.WARNING));
                if (DeviceStatus.instance.addWarning(threatMatch, true)) {
                    // Clearing every pending handler callback first leaves just this freshly
                    // posted runnable queued.
                    listener.handler.removeCallbacksAndMessages(null);
                    listener.handler.post(listener.runnable);
                }
            } else {
                if (DeviceStatus.instance.removeWarning("com.renneza.antispy.cloud_outdated") != null) {
                    listener.handler.removeCallbacksAndMessages(null);
                    listener.handler.post(listener.runnable);
                }
            }
        }
    }

    /**
     * Only the detection maps decide; the display maps are not checked.
     */
    public boolean hasNoResults() {
        return warnings.isEmpty() && suspicious.isEmpty() && threats.isEmpty();
    }

    /**
     * Refreshes protecting from the licence unless app checks were disabled. Only a drop from
     * protecting to not protecting turns the screen protector setting off and broadcasts start
     * false to the app checker; gaining a licence sends nothing here, and any error in that step
     * is ignored.
     */
    public void updateScreenProtector() {
        if (appChecksEnabled) {
            boolean wasProtecting = protecting;
            protecting = Billing.isLicensed(getApplicationContext());
            if (wasProtecting && !protecting) {
                try {
                    storage.putBoolean("screen_protector", false);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.renneza.antispy.start_app_checker").putExtra("start", false));
                } catch (Throwable ignore2) {
                }
            }
        }
    }

    /**
     * Declared from least to most severe, matching the order in which getThreatLevel checks the
     * maps.
     */
    public enum ThreatLevel {
        Safe,
        Warning,
        Suspicious,
        Threat
    }
}
