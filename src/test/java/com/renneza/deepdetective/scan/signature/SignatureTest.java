/*
 * Checks two paths through Signature. The first stores a version and a check time one second old,
 * runs the limited update, and expects that stored version reported as not updated. The second
 * answers requests from a local CloudStandIn, runs an update and then an entries lookup, and
 * expects the count of Volley dispatcher threads to end where it began.
 */
package com.renneza.deepdetective.scan.signature;

import android.content.Context;

import com.android.volley.NetworkDispatcher;
import com.renneza.deepdetective.DeepDetective;
import com.renneza.deepdetective.Listener;

import cloudstandin.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.activity.Prefs;

import java.io.File;

import static com.renneza.antispy.testutil.EngineFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    /** Records the outcome as "version/updated" or "error type". */
    private static Listener.SignatureResult record(final String[] result) {
        return new Listener.SignatureResult() {
            @Override
            public void onSuccessResponse(String version, boolean updated) {
                result[0] = version + "/" + updated;
            }

            @Override
            public void onErrorResponse(Signature.ErrorType errorType, String message) {
                result[0] = "error " + errorType;
            }
        };
    }

    /**
     * Counts every live thread of the process that is a Volley NetworkDispatcher; starting another
     * request queue would add its own dispatchers to this count.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void limitedUpdateWithinTheIntervalReportsTheStoredVersionWithoutARequest() {
        Context app = RuntimeEnvironment.getApplication();
        Prefs prefs = new Prefs(app);
        prefs.putString("deepdetective_signature_version", "dd-7");
        prefs.putLong("deepdetective_signature_last_check", System.currentTimeMillis() - 1000);
        final String[] result = new String[1];
        // No wait follows, so the listener must already have been called when update returns.
        Signature.update(app, record(result), true);
        assertEquals("dd-7/false", result[0]);
    }

    @Test
    public void repeatedSignatureChecksStartNoNewRequestThreads() throws Exception {
        freshEngine();
        CloudStandIn standIn = new CloudStandIn(new File("stubs/cloudstandin/data"));
        standIn.start();
        try {
            pointAt(standIn.baseUrl());
            DeepDetective.initialize(app());
            // The baseline is taken after initialize, so only threads that the two checks below
            // add can change it.
            long threads = dispatchers();
            final String[] result = new String[1];
            Signature.update(app(), record(result));
            assertTrue(waitFor(() -> result[0] != null));
            assertEquals("dd-1", Signature.getVersion(app()));

            // Cleared so that the wait below sees the entries result and not the earlier update.
            result[0] = null;
            Signature.getEntries(app(), record(result));
            assertTrue(waitFor(() -> result[0] != null));
            assertEquals(threads, dispatchers());
        } finally {
            standIn.stop();
        }
    }
}
