/*
 * Tests rule matching and file hashing under Robolectric. A JSON rule is parsed with Gson into a
 * ScanRule, then checked against PackageReport objects built from apps that the EngineFixture
 * helpers install. The rule needs a permission taken from its strings table and negates a
 * case-insensitive package match, so three apps cover a hit, an excluded package and a missing
 * permission. A reversed copy of the rule checks interpretReverse, and a last test checks the
 * width of CommonUtils.computeFileHash output and its result for a missing file.
 */
package app.scan.rules;

import android.content.pm.PackageManager;

import app.threat.RiskLevel;
import app.threat.match.ThreatMatch;
import app.threat.pkg.PackageReport;
import app.util.CommonUtils;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import static com.renneza.antispy.testutil.EngineFixture.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScanRuleTest {

    /**
     * Installs the package with the given permissions through the fixture, then wraps the package
     * manager's ApplicationInfo for it; getApplicationInfo throws if the install did not register
     * the package.
     */
    private static PackageReport report(String pkg, String... permissions) throws Exception {
        installApp(pkg, "apk of " + pkg, permissions);
        PackageManager pm = app().getPackageManager();
        return new PackageReport(pm, pm.getApplicationInfo(pkg, 0));
    }

    /** Reads SMS ($sms from the strings table) and is not "com.example.allowed". */
    private static final String RULE = "{\"name\":\"Test.SmsReader\",\"type\":\"SUSPICIOUS\","
            + "\"meta\":{\"engine\":9,\"enabled\":true,\"pro\":false,\"desc\":{\"en\":\"{appname} reads SMS\"}},"
            + "\"tags\":[{\"id\":\"Suspicious\",\"type\":\"SUSPICIOUS\"}],\"strings\":{\"$sms\":\"android.permission.READ_SMS\"},"
            + "\"condition\":[{\"and\":true,\"match\":true,\"values\":[{\"method\":\"permission\",\"value\":\"$sms\"}]},"
            + "{\"and\":true,\"match\":false,\"values\":[{\"method\":\"package\",\"value\":\"COM.EXAMPLE.ALLOWED\",\"modifier\":\"nocase\"}]}]}";

    @Test
    public void ruleNeedsEveryConditionAndReadsStringsTableAndNegation() throws Exception {
        ScanRule rule = new Gson().fromJson(RULE, ScanRule.class);

        ThreatMatch match = rule.matches(report("com.example.reader", "android.permission.READ_SMS"));
        assertNotNull(match);
        assertEquals(RiskLevel.SUSPICIOUS, match.getType());
        assertEquals("{appname} reads SMS", match.localizedDescription("en"));
        // Same permission, but the lowercase package equals "COM.EXAMPLE.ALLOWED" under the nocase
        // modifier, so the negated second condition fails and no match is returned.
        assertNull(rule.matches(report("com.example.allowed", "android.permission.READ_SMS")));
        // Without READ_SMS the first condition fails, even though the package is not the excluded
        // one.
        assertNull(rule.matches(report("com.example.quiet")));
    }

    @Test
    public void reverseRuleMatchesWhenAnyConditionHolds() throws Exception {
        // Inserts interpretReverse:true just after the type field by string replacement.
        // com.example.quiet2 lacks the permission but passes the negated package check, so one
        // condition holds; com.example.allowed without the permission fails both.
        ScanRule rule = new Gson().fromJson(RULE.replace("\"type\":\"SUSPICIOUS\",", "\"type\":\"SUSPICIOUS\",\"interpretReverse\":true,"), ScanRule.class);

        assertNotNull(rule.matches(report("com.example.quiet2")));
        assertNull(rule.matches(report("com.example.allowed")));
    }

    @Test
    public void hashKeepsLeadingZerosAtFullWidth() throws Exception {
        // The loop rewrites the file as "content 0", "content 1", … until the digest's first byte
        // is zero, so the hex hash starts with "00" and must still be 64 characters wide.
        File apk = File.createTempFile("zero", ".apk");
        byte[] digest;
        int i = 0;
        do {
            Files.write(apk.toPath(), ("content " + i++).getBytes());
            digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(apk.toPath()));
        } while (digest[0] != 0);

        String hash = CommonUtils.computeFileHash("SHA-256", apk);
        assertEquals(64, hash.length());
        assertEquals(sha256(apk), hash);
        // A path that does not exist gives an empty string rather than an exception.
        assertEquals("", CommonUtils.computeFileHash("SHA-256", new File(apk.getPath() + ".missing")));
    }
}
