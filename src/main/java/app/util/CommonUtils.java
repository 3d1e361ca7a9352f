/*
 * Collects static helpers used across screens and the scanner. The view helpers fade, flip, spin
 * and resize views with platform animators; the package helpers query PackageManager and the
 * installer; hashing reads a file through MessageDigest. The scan log lives in the "statistics"
 * preference as Gson JSON reports, and recordStatistic rewrites it in full after each entry.
 * loadLifeRules loads the stored rules and createScanResult applies them, while matchesRule
 * compares one rule value with one PackageReport fact through matchesText and compareNumber.
 */
package app.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.activity.Prefs;
import app.breach.AlphaAnimatorListener;
import app.breach.HeightUpdateListener;
import app.breach.LogEntry;
import app.breach.RevealAnimatorListener;
import app.breach.ScanReport;
import app.breach.VisibilityAnimatorListener;
import app.scan.rules.ScanRule;
import app.threat.match.ThreatMatch;
import app.threat.pkg.PackageReport;

import com.renneza.antispy.R;
import com.renneza.deepdetective.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the whole app: views and animations, package queries, hashing, the
 * scan log ("statistics") and the heuristic rules stored in the preferences.
 */
public class CommonUtils {

    /* Hidden strings stay hidden: these helpers return their argument unchanged. */
    public static String decodeString(String s) { return s; }
    public static String transformString(String s) { return s; }
    public static String decodeStep(String s) { return s; }
    public static String finishDecode(String s) { return s; }

    public static int dpToPx(Context context, double dp) {
        // Example: 16 dp at density 2.75 is 44.0, rounded to 44 px.
        return (int) Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void fadeIn(View view, int duration) {
        // A hidden view first drops to alpha 0, so it fades in from transparent; an already
        // visible view animates from its current alpha.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(duration).setListener(new AlphaAnimatorListener(view, 1f));
    }

    /**
     * Like fadeIn, but it stops at the given alpha, for example 0.5 for a dimmed view.
     */
    public static void fadeInTo(View view, int duration, float alpha) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(alpha).setDuration(duration).setListener(new AlphaAnimatorListener(view, alpha));
    }

    /** The visibility (INVISIBLE if invisible, else GONE) is set when the fade ends. */
    public static ViewPropertyAnimator fadeOut(View view, int duration, boolean invisible) {
        // Returned so callers can add to the running animation.
        return view.animate().alpha(0f).setDuration(duration).setListener(new VisibilityAnimatorListener(view, invisible));
    }

    /**
     * Same as fadeOut.
     */
    public static ViewPropertyAnimator animateVisibility(View view, int duration, boolean invisible) { return fadeOut(view, duration, invisible); }

    /** Animates the LinearLayout weight of the view from one value to another. */
    public static void animateWeight(View view, int from, int to, int duration, View.OnClickListener onEnd) {
        // Values run as floats from from to to over duration ms; HeightUpdateListener receives
        // each frame along with the end value.
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new HeightUpdateListener(view, to, onEnd));
        animator.start();
    }

    public static void animateTranslationY(View view, int y) {
        // Uses the view animator's default duration and interpolator.
        view.animate().translationY(y);
    }

    /** Turns the card by 90 degrees, swaps hide for show, then turns it back. */
    public static void animateFlipTransition(View card, View hide, View show, View.OnClickListener onEnd) {
        // Each half takes 250 ms. The second half starts at -90 degrees, so the card keeps turning
        // the same way and the new face comes in edge-on.
        ObjectAnimator firstHalf = ObjectAnimator.ofFloat(card, View.ROTATION_Y, 0f, 90f).setDuration(250);
        ObjectAnimator secondHalf = ObjectAnimator.ofFloat(card, View.ROTATION_Y, -90f, 0f).setDuration(250);
        firstHalf.addListener(new RevealAnimatorListener(hide, firstHalf, show, secondHalf, onEnd));
        firstHalf.start();
    }

    public static void startSpinAnimation(View view) {
        // One full turn every 5000 ms at constant speed, repeating without end; nothing here stops
        // it.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        animator.setDuration(5000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /** Uses the layout's R.id.toolbar as action bar, with title and back arrow. */
    public static void setupToolbar(AppCompatActivity activity, String title) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Without an R.id.toolbar the activity keeps the action bar from its theme, and the null
        // check below covers the case of having none.
        if (toolbar != null) activity.setSupportActionBar(toolbar);
        activity.setTitle(title);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    public static void setNavigationBarColor(Activity activity, int colorRes) {
        // The colour resource is resolved against the activity's theme.
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static boolean isLayoutLtr(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    public static boolean isNightMode(Context context) {
        // uiMode also carries the UI type, so it is masked to its night bits before the
        // comparison.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    public static String capitalize(String s) {
        // Example: "abc" becomes "Abc"; null and "" come back unchanged.
        return s == null || s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1);
    }

    public static String formatText(String s) { return capitalize(s); }

    public static String getDeviceName() {
        // The manufacturer is capitalized and the model is left as given.
        return capitalize(Build.MANUFACTURER) + " " + Build.MODEL;
    }

    public static String getAppLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // A package that is not installed falls back to its package name.
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            return packageName;
        }
    }

    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            // Flag 0 asks for no extra package data; only whether the lookup succeeds matters.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A mutable list; callers insert into it. */
    public static List<ApplicationInfo> getInstalledApplications(Context context, int flags) {
        return new ArrayList<>(context.getPackageManager().getInstalledApplications(flags));
    }

    public static boolean isInstalledBeforeSystem(PackageManager pm, ApplicationInfo info) {
        return Utility.PackageUtils.isSystemApp(pm, info);
    }

    public static String getInstallerPackageName2(Context context) {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception ignored) {
        }
        // Never null: an unknown or failed lookup gives "", so callers can call equals on the
        // result directly.
        return installer == null ? "" : installer;
    }

    /** Installed by a known app store. */
    public static boolean isInstalledFromStore(Context context) {
        String installer = getInstallerPackageName2(context);
        // Compares with a fixed set of store package names; any other installer, including "",
        // gives false.
        return installer.equals("com.android.vending") || installer.equals("com.google.android.feedback")
                || installer.equals("com.sec.android.app.samsungapps") || installer.equals("com.amazon.venezia")
                || installer.equals("com.huawei.appmarket");
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name; on newer Android versions getRunningServices
        // reports only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    public static boolean canDrawOverlays(Context context) {
        // Before Android M the overlay permission is granted at install, so the result is true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.canDrawOverlays(context);
    }

    /** Root signs: test-keys build or su binary (outside an emulator), or the Superuser app. */
    public static boolean isRooted(Context context) {
        // Emulator builds are recognised by their product and hardware names. On them test-keys
        // and /system/xbin/su are ignored, but Superuser.apk still counts.
        boolean emulator = Build.PRODUCT.contains("sdk") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
        String tags = Build.TAGS;
        return (!emulator && tags != null && tags.contains("test-keys")) || new File("/system/app/Superuser.apk").exists()
                || (!emulator && new File("/system/xbin/su").exists());
    }

    /** Reads a system property; "" when it is absent or cannot be read. */
    public static String getSystemProperty(String key) {
        try {
            // Uses reflection on the hidden android.os.SystemProperties.get; any failure,
            // including the class or method being unavailable, is caught as Throwable.
            Object value = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    /** Lower-case hex, two characters per byte. */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // & 0xff removes sign extension: byte -1 becomes 255 and prints as "ff" rather than a
        // negative value.
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** Lower-case hex digest of the file at full width; "" when it cannot be read. */
    public static String computeFileHash(String algorithm, File file) {
        // Try-with-resources closes the stream on every exit, failures included.
        try (InputStream in = new FileInputStream(file)) {
            // An unknown algorithm throws here and yields "".
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            byte[] buffer = new byte[8192];
            // Reads 8192-byte chunks until read returns -1 at the end of the file. For example,
            // SHA-256 gives 32 bytes, which is 64 hex characters.
            int count;
            while ((count = in.read(buffer)) > 0) digest.update(buffer, 0, count);
            return toHexString(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds a line at the top of today's report in the "statistics" list (newest report first)
     * and drops reports older than "statistics_limit" days.
     */
    public static void recordStatistic(Context context, String message) {
        Prefs prefs = new Prefs(context);
        // Copied so today's entry can be inserted into a list owned here.
        ArrayList<ScanReport> reports = new ArrayList<>(loadStatistics(context));
        // Candidate report for today; it is replaced below by the stored report whose date
        // matches.
        ScanReport today = new ScanReport(new Date());
        int index = -1;
        for (int i = 0; i < reports.size(); i++) {
            if (today.date.equals(reports.get(i).date)) {
                index = i;
                today = reports.get(i);
                break;
            }
        }
        // Index 0 keeps the newest line first within the report.
        today.logs.add(0, new LogEntry(message));
        // A day not yet stored gets its report at the front, which keeps the newest reports first.
        if (index < 0) reports.add(0, today);

        // The int limit times DAY_IN_MILLIS is computed in long arithmetic, so large limits do not
        // overflow. With the default of 180, the cutoff is the current time minus 180 days,
        // written as yyyyMMdd.
        String oldest = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - prefs.preferences.getInt("statistics_limit", 180) * DateUtils.DAY_IN_MILLIS));
        for (Iterator<ScanReport> it = reports.iterator(); it.hasNext(); ) {
            String date = it.next().date;
            // String comparison orders these fixed-width digit dates by time; reports with no date
            // are kept.
            if (date != null && date.compareTo(oldest) < 0) it.remove();
        }
        // The whole trimmed list replaces the stored one.
        prefs.putObjectList("statistics", reports);
    }

    /** The stored reports, newest first; an empty list when none can be read. */
    public static List<ScanReport> loadStatistics(Context context) {
        ArrayList<ScanReport> reports = new ArrayList<>();
        try {
            // getObjectList parses every entry before any is added here, so a single malformed
            // entry leaves the result empty.
            for (Object o : new Prefs(context).getObjectList("statistics", ScanReport.class)) reports.add((ScanReport) o);
        } catch (Exception ignored) {
        }
        return reports;
    }

    /**
     * The rules stored by CloudApi.fetchLifeRules: the names in "life_rules_names", each rule's
     * JSON under its name. Rules that cannot be read or lack meta, name or type are left out.
     */
    public static ArrayList<ScanRule> loadLifeRules(Context context) {
        Prefs prefs = new Prefs(context);
        ArrayList<ScanRule> rules = new ArrayList<>();
        // An absent names list gives no names and so no rules.
        for (String name : prefs.getStringList("life_rules_names")) {
            try {
                // A name with no stored JSON parses to null and is skipped; tags must be present
                // as well.
                ScanRule rule = prefs.gson.fromJson(prefs.preferences.getString(name, null), ScanRule.class);
                if (rule != null && rule.getMeta() != null && rule.getType() != null && rule.getName() != null && rule.getTags() != null)
                    rules.add(rule);
            } catch (Exception ignored) {
            }
        }
        return rules;
    }

    /**
     * Runs every enabled rule on the package and merges what they find. Pro rules run only in a
     * full scan. Never null: a clean package gives a match of type NONE.
     */
    public static ThreatMatch createScanResult(PackageReport report, boolean fullScan, boolean coreDetected, ArrayList<ScanRule> rules) {
        // Starts as the clean result that merged matches are added to.
        ThreatMatch result = new ThreatMatch(report.appInfo.packageName);
        for (ScanRule rule : rules) {
            try {
                ScanRule.RuleMeta meta = rule.getMeta();
                // A disabled rule never runs, and a pro rule runs only when fullScan is true.
                if (!ScanRule.RuleMeta.isEnabled(meta) || (ScanRule.RuleMeta.isPro(meta) && !fullScan)) continue;
                // A rule that throws is skipped and the remaining rules still run.
                ThreatMatch match = rule.matches(report);
                if (match != null) result.mergeFrom(match);
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * One rule value against one fact of the package. The value may name an entry of the rule's
     * strings table. Methods: package, installer, label, launch, sha256, cert_md5, issuer,
     * subject, serial (text; modifiers nocase, contains, startswith, endswith); activity, service,
     * receiver, provider, feature, library (substring of the component list); permission (held);
     * min_sdk, apk_size, version_code, activity_count, service_count, receiver_count,
     * permission_count (numbers; modifiers lt, gt, otherwise equal).
     */
    public static boolean matchesRule(ScanRule.RuleValue rule, LinkedHashMap<String, String> strings, PackageReport pkg) {
        String value = rule.getValue();
        // A null value or method never matches.
        if (value == null || rule.getMethod() == null) return false;
        // A value equal to a key of strings is replaced by that entry's text; for example, "s1"
        // becomes strings.get("s1").
        if (strings != null && strings.containsKey(value)) value = strings.get(value);
        // Modifiers are substrings of one lower-cased text, for example "contains nocase".
        String modifier = rule.getModifier().toLowerCase(Locale.ROOT);
        boolean ignoreCase = modifier.contains("nocase");
        switch (rule.getMethod().toLowerCase(Locale.ROOT)) {
            case "package": return matchesText(pkg.appInfo.packageName, value, modifier, ignoreCase);
            case "installer": return matchesText(pkg.getInstaller(), value, modifier, ignoreCase);
            case "label": return matchesText(pkg.getLabel(), value, modifier, ignoreCase);
            case "launch": return matchesText(pkg.getLaunchClass(), value, modifier, ignoreCase);
            // Hash and serial comparisons always ignore case, whatever the modifier says.
            case "sha256": return matchesText(pkg.getSha256(), value, modifier, true);
            case "cert_md5": return matchesText(pkg.getSignatureInfo().getMd5(), value, modifier, true);
            case "issuer": return matchesText(pkg.getSignatureInfo().getIssuerDn(), value, modifier, ignoreCase);
            case "subject": return matchesText(pkg.getSignatureInfo().getSubjectDn(), value, modifier, ignoreCase);
            case "serial": return matchesText(pkg.getSignatureInfo().getSerialNumber(), value, modifier, true);
            case "activity": return pkg.getActivityReport().matchesActivity(value, ignoreCase);
            case "service": return pkg.getServiceReport().matchesService(value, ignoreCase);
            case "receiver": return pkg.getReceiverReport().matchesReceiver(value, ignoreCase);
            case "provider": return pkg.getProviderReport().matchesProvider(value, ignoreCase);
            case "feature": return pkg.getFeatureReport().matchesFeature(value, ignoreCase);
            case "library": return pkg.getLibraryReport().matchesLibrary(value, ignoreCase);
            // Exact, case-sensitive membership; modifiers are ignored.
            case "permission": return pkg.getPermissionReport().permissionNames.contains(value);
            case "min_sdk": return compareNumber(pkg.getMinSdk(), value, modifier);
            case "apk_size": return compareNumber(pkg.getApkSize(), value, modifier);
            case "version_code": return compareNumber(pkg.getVersionCode(), value, modifier);
            case "activity_count": return compareNumber(pkg.getActivityReport().activityCount(), value, modifier);
            case "service_count": return compareNumber(pkg.getServiceReport().getServiceCount(), value, modifier);
            case "receiver_count": return compareNumber(pkg.getReceiverReport().getReceiverCount(), value, modifier);
            case "permission_count": return compareNumber(pkg.getPermissionReport().getPermissionCount(), value, modifier);
            // An unknown method never matches.
            default: return false;
        }
    }

    private static boolean matchesText(String actual, String value, String modifier, boolean ignoreCase) {
        // A missing fact never matches.
        if (actual == null) return false;
        if (ignoreCase) {
            actual = actual.toLowerCase(Locale.ROOT);
            value = value.toLowerCase(Locale.ROOT);
        }
        // The modifiers are checked in this order, so "startswith endswith" acts as startswith;
        // with none of the three, the text must be equal.
        if (modifier.contains("contains")) return actual.contains(value);
        if (modifier.contains("startswith")) return actual.startsWith(value);
        if (modifier.contains("endswith")) return actual.endsWith(value);
        return actual.equals(value);
    }

    private static boolean compareNumber(long actual, String value, String modifier) {
        // A non-numeric value throws NumberFormatException out of matchesRule to its caller.
        long expected = Long.parseLong(value.trim());
        // "lt" is tested before "gt". Example: an apk_size of 5000000 against "1000000" with "gt"
        // is true; with neither lt nor gt, only equality counts.
        if (modifier.contains("lt")) return actual < expected;
        if (modifier.contains("gt")) return actual > expected;
        return actual == expected;
    }
}
