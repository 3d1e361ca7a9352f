package com.renneza.antispy.testutil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import app.activity.Prefs;
import app.signature.remote.CloudApi;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.deepdetective.database.DatabaseChooser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the scan engine and cloud tests: packages with APK files, stored rules, a fresh engine. */
public final class EngineFixture {
    private EngineFixture() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package whose APK file holds the given text; returns the file. */
    public static File installApp(String pkg, String content, String... permissions) throws Exception {
        File apk = File.createTempFile(pkg, ".apk");
        Files.write(apk.toPath(), content.getBytes(StandardCharsets.UTF_8));
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.sourceDir = ai.publicSourceDir = apk.getPath();
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        // An app with no requested permissions gets null rather than an empty array.
        pi.requestedPermissions = permissions.length == 0 ? null : permissions;
        shadowOf(app().getPackageManager()).installPackage(pi);
        return apk;
    }

    public static String sha256(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath())))
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    /** Stores a life rule the way CloudApi.fetchLifeRules does. */
    public static void storeRule(String name, String json) {
        Prefs prefs = new Prefs(app());
        // The name is appended without a duplicate check. The list of names is stored before the
        // rule text.
        ArrayList<String> names = prefs.getStringList("life_rules_names");
        names.add(name);
        prefs.putStringList("life_rules_names", names);
        prefs.putString(name, json);
    }

    /** A rule (WARNING) that flags the one package named. */
    public static String packageRule(String name, String pkg) {
        // name and pkg go into the JSON unescaped, so they must hold no quote or backslash.
        return "{\"name\":\"" + name + "\",\"type\":\"WARNING\",\"meta\":{\"engine\":9,\"enabled\":true,\"pro\":false,"
                + "\"desc\":{\"en\":\"test rule\"}},\"tags\":[{\"id\":\"Suspicious\",\"type\":\"WARNING\"}],"
                + "\"condition\":[{\"and\":true,\"match\":true,\"values\":[{\"method\":\"package\",\"value\":\"" + pkg + "\"}]}]}";
    }

    /**
     * DeviceStatus, the Room database and the request queue are statics of the process: start
     * them afresh on this test's storage (setting unset) and wait until the first inventory run
     * has ended.
     */
    public static DeviceStatus freshEngine() throws Exception {
        // No instance exists before the first engine start of the process, so there is nothing to
        // clear then.
        if (DatabaseChooser.instance != null) DatabaseChooser.instance.clearAllTables();
        CloudApi.requestQueue = null;
        SettingsFixture.restartDeviceStatus();
        // The result is ignored: after 10 s the method returns even if the run has not ended.
        waitFor(() -> !DeviceStatus.instance.getEngine().running);
        return DeviceStatus.instance;
    }

    /** Points the app's requests at the stand-in (the one setting). */
    public static void pointAt(String baseUrl) {
        // commit writes at once, so requests made right after see the URL.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("cloud_base_url", baseUrl).commit();
    }

    /** Idles the main looper while background threads work, until the condition holds or 10 s pass. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
