package com.renneza.deepdetective.scan.signature;

import android.content.Context;

import com.renneza.deepdetective.Listener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.activity.Prefs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

    @Test
    public void limitedUpdateWithinTheIntervalReportsTheStoredVersionWithoutARequest() {
        Context app = RuntimeEnvironment.getApplication();
        Prefs prefs = new Prefs(app);
        prefs.putString("deepdetective_signature_version", "dd-7");
        prefs.putLong("deepdetective_signature_last_check", System.currentTimeMillis() - 1000);
        final String[] result = new String[1];
        Signature.update(app, new Listener.SignatureResult() {
            @Override
            public void onSuccessResponse(String version, boolean updated) {
                result[0] = version + "/" + updated;
            }

            @Override
            public void onErrorResponse(Signature.ErrorType errorType, String message) {
                result[0] = "error " + errorType;
            }
        }, true);
        assertEquals("dd-7/false", result[0]);
    }
}
