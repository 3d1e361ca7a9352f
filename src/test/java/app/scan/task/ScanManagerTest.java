/*
 * Runs ScanManager's ScanAsyncTask end to end against four installed apps: one whose APK SHA-256
 * is in the signature table, one whose package name is there, one that a stored package rule
 * names, and one with no entry. A Recorder implementing Callbacks.Updatable collects per-package
 * results, percent strings and the cancelled flag, and the tests poll that flag with waitFor. They
 * also cover cancellation, the clearing of the static ScanManager.currentTask, and that two
 * manual-scan broadcasts to BackgroundService log only one manual scan start.
 */
package app.scan.task;

import android.content.Intent;
import android.os.Looper;

import app.breach.Callbacks;
import app.breach.LogEntry;
import app.breach.ScanReport;
import app.signature.database.dao.SignatureRecord;
import app.threat.RiskLevel;
import app.threat.match.ThreatMatch;
import app.util.CommonUtils;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.R;
import com.renneza.antispy.service.BackgroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.renneza.antispy.testutil.EngineFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {
    /**
     * These package names key both the installed apps and the recorder's results map.
     */
    private static final String BY_HASH = "com.example.byhash", BY_NAME = "com.example.byname",
            BY_RULE = "com.example.byrule", CLEAN = "com.example.clean";

    /** Records what a scan reports. */
    static class Recorder implements Callbacks.Updatable {
        /**
         * Keyed by package; a progress call with a null result still adds the key, which is how
         * the test tells that CLEAN was scanned but not flagged.
         */
        final Map<String, ThreatMatch> results = new HashMap<>();
        final List<String> percents = new ArrayList<>();
        /**
         * Boxed so that null means the scan has not finished yet; waitFor polls for it to become
         * non-null.
         */
        Boolean finishedCancelled;

        public void onScanStarted() {
        }

        public void onScanProgress(String path, String pkg, ThreatMatch result) {
            results.put(pkg, result);
        }

        public void onPercentUpdate(String percent) {
            percents.add(percent);
        }

        public void onScanFinished(boolean cancelled) {
            finishedCancelled = cancelled;
        }
    }

    private DeviceStatus status;

    @Before
    public void setUp() throws Exception {
        // installApp returns the APK file, so its SHA-256 can be stored as a signature.
        File hashed = installApp(BY_HASH, "apk of a known spy");
        installApp(BY_NAME, "apk named in the table");
        installApp(BY_RULE, "apk a rule flags");
        installApp(CLEAN, "clean apk");
        status = freshEngine();
        // One record keyed by the APK hash and one by the package name, so both lookup paths are
        // exercised.
        status.getEngine().signatureDao.insert(new SignatureRecord(sha256(hashed), "Spy.ByHash"), new SignatureRecord(BY_NAME, "Spy.ByName"));
        // The rule names BY_RULE; the scan test expects it reported as a WARNING.
        storeRule("Test.PackageRule", packageRule("Test.PackageRule", BY_RULE));
    }

    private Recorder startScan() {
        Recorder recorder = new Recorder();
        // Set on the static field before execute, so tests can cancel the task through it and
        // check it is null once the scan ends.
        ScanManager.currentTask = new ScanManager.ScanAsyncTask(app(), recorder, null);
        ScanManager.currentTask.execute();
        return recorder;
    }

    @Test
    public void scanFlagsSignatureAndRuleMatchesButNotCleanAppAndReaches100() throws Exception {
        Recorder recorder = startScan();
        assertTrue(waitFor(() -> recorder.finishedCancelled != null));

        assertFalse(recorder.finishedCancelled);
        assertEquals(RiskLevel.MALWARE, recorder.results.get(BY_HASH).getType());
        assertEquals("Spy.ByHash", recorder.results.get(BY_HASH).getMalwareName());
        assertEquals("Spy.ByName", recorder.results.get(BY_NAME).getMalwareName());
        assertEquals(RiskLevel.WARNING, recorder.results.get(BY_RULE).getType());
        assertTrue(recorder.results.containsKey(CLEAN));
        assertNull(recorder.results.get(CLEAN));
        // The final percent update must be "100".
        assertEquals("100", recorder.percents.get(recorder.percents.size() - 1));
        assertNull(ScanManager.currentTask);
    }

    @Test
    public void cancelStopsTheScan() throws Exception {
        Recorder recorder = startScan();
        // Cancelled right after execute, so onScanFinished should report cancelled as true.
        ScanManager.currentTask.cancel(true);
        assertTrue(waitFor(() -> recorder.finishedCancelled != null));

        assertTrue(recorder.finishedCancelled);
        assertNull(ScanManager.currentTask);
    }

    /** How often the scan log holds the line. */
    private static int logged(int line) {
        // Counts, over every ScanReport that CommonUtils.loadStatistics returns, the log entries
        // whose event equals the string the resource id resolves to.
        int count = 0;
        for (ScanReport report : CommonUtils.loadStatistics(app()))
            for (LogEntry entry : report.logs) if (app().getString(line).equals(entry.getEvent())) count++;
        return count;
    }

    @Test
    public void secondRequestWhileScanningStartsNoOtherScan() throws Exception {
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        // The live_time action with the manual-scan extra asks the service's receiver for a manual
        // scan; the same intent is sent twice.
        Intent scan = new Intent("com.renneza.antispy.live_time").putExtra("manual-scan", true);
        service.sendBroadcast(scan);
        service.sendBroadcast(scan);
        assertTrue(waitFor(() -> logged(R.string.manual_finished) > 0));
        // The sleep and the looper idle give a second scan time to start and log, so a duplicate
        // would show up as a count of 2.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, logged(R.string.scan_start_manually));
        // The scan's result is also recorded in the shared DeviceStatus threat map.
        assertEquals(RiskLevel.MALWARE, status.threats.get(BY_HASH).getType());
    }
}
