package app.signature.remote;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.activity.Prefs;
import app.breach.Callbacks;

import com.renneza.antispy.DeviceStatus;

import cloudstandin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static com.renneza.antispy.testutil.EngineFixture.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CloudApiStandInTest {
    private static final String SPY = "com.example.cloudspy";

    private CloudStandIn standIn;
    private DeviceStatus status;

    /** Records how a check ends. */
    static class Result implements Callbacks.StatusCallback {
        boolean failed;
        String version;
        boolean changed, newEntries;

        public void onStarted() {
            failed = true;
        }

        public void onCompleted(String version, boolean changed, boolean newEntries) {
            this.version = version;
            this.changed = changed;
            this.newEntries = newEntries;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Sets the policy flag that the check tests depend on; one test turns it off again.
        new Prefs(app()).putBoolean("policy_accepted", true);
        installApp(SPY, "apk the cloud knows");
        status = freshEngine();
        File data = Files.createTempDirectory("standin").toFile();
        // The rules directory must exist first, since Files.write does not create parent
        // directories.
        new File(data, "rules").mkdir();
        Files.write(new File(data, "malware.json").toPath(), ("{\"version\":\"dd-7\",\"packages\":{\"" + SPY + "\":\"Spy.Cloud\"},"
                + "\"shas\":{},\"removed-packages\":[],\"removed-shas\":[]}").getBytes());
        Files.write(new File(data, "rules/index.json").toPath(), "{\"version\":\"v3\",\"removed-rules\":[]}".getBytes());
        // The rule names a different package, so it cannot flag SPY itself.
        Files.write(new File(data, "rules/rule.json").toPath(), packageRule("Cloud.Rule", "com.example.other").getBytes());
        standIn = new CloudStandIn(data);
        standIn.start();
        pointAt(standIn.baseUrl());
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private Result check() throws InterruptedException {
        Result result = new Result();
        CloudApi.checkSignatures(app(), false, result);
        // waitFor returns false if neither outcome arrives within its timeout, which fails the
        // test instead of hanging it.
        assertTrue(waitFor(() -> result.failed || result.version != null));
        return result;
    }

    @Test
    public void checkStoresNewVersionEntriesAndRules() throws Exception {
        Result result = check();

        assertEquals("dd-7", result.version);
        assertTrue(result.changed && result.newEntries);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("dd-7", prefs.getString("deepdetective_signature_version", null));
        // The package name is passed for both arguments of findSignature.
        assertEquals("Spy.Cloud", status.getEngine().signatureDao.findSignature(SPY, SPY).malware);
        // the rules came after "Invalid token" and one retry with the new token
        assertEquals(CloudStandIn.TOKEN, prefs.getString("key_cloud_token", null));
        // The rules index version and the rule names are stored only if the rules request
        // succeeded.
        assertEquals("v3", prefs.getString("life_rules_version", null));
        assertTrue(new Prefs(app()).getStringList("life_rules_names").contains("Cloud.Rule"));
    }

    @Test
    public void checkBeforeThePolicyIsAcceptedSendsNothing() throws Exception {
        // Overrides the acceptance made in setUp before the check runs.
        new Prefs(app()).putBoolean("policy_accepted", false);
        Result result = check();

        assertTrue(result.failed);
        assertNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("deepdetective_signature_version", null));
        assertNull(status.getEngine().signatureDao.findSignature(SPY, SPY));
    }

    @Test
    public void answerThatFailsToParseKeepsTheOldVersionForTheNextCheck() throws Exception {
        // Same shape as before, but removed-packages is null instead of an array; the test expects
        // no new version to be stored and the callback to report "dd-0" with changed false.
        Files.write(new File(standIn.dataDir, "malware.json").toPath(), ("{\"version\":\"dd-8\",\"packages\":{},\"shas\":{},"
                + "\"removed-packages\":null,\"removed-shas\":[]}").getBytes());
        Result result = check();

        // "dd-0" is also the default passed in, so this holds both when nothing is stored and when
        // "dd-0" is stored.
        assertEquals("dd-0", PreferenceManager.getDefaultSharedPreferences(app()).getString("deepdetective_signature_version", "dd-0"));
        assertEquals("dd-0", result.version);
        assertFalse(result.changed);
    }

    @Test
    public void checkWithStandInStoppedFailsQuietly() throws Exception {
        // Stopped before the check so its requests cannot connect.
        standIn.stop();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        // Read first so the test can require exactly one more recorded failure after this check.
        int failures = prefs.getInt("deepdetective_failure_checks", 0);
        Result result = check();

        assertTrue(result.failed);
        assertEquals("dd-0", prefs.getString("deepdetective_signature_version", "dd-0"));
        assertEquals(failures + 1, prefs.getInt("deepdetective_failure_checks", 0));
    }
}
