/*
 * Tests that a signature_update push starts a signature check only when a subscription is stored.
 * A request-queue listener records the URL of each queued request whose body carries "new":false;
 * the push is delivered to a FirebaseService created directly. Time on the main looper is advanced
 * until such a request appears or the rounds run out.
 */
package com.renneza.antispy.service;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.activity.Billing;
import app.activity.Prefs;
import app.signature.remote.CloudApi;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServiceTest {
    private List<String> pushSignatureUpdate(boolean licensed) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // policy_accepted is stored as true in both cases, so the two tests differ only in the
        // subscription.
        new Prefs(app).putBoolean("policy_accepted", true);
        if (licensed) new Prefs(app).putObject("subscription", Billing.Subscription.Month);
        List<String> queued = new ArrayList<>();
        CloudApi.getRequestQueue(app).addRequestEventListener((request, event) -> {
            try {
                // The push's check sends "new": false; the start-up check of a new database sends true.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && new String(request.getBody()).contains("\"new\":false"))
                    queued.add(request.getUrl());
            } catch (Exception ignored) {
            }
        });
        FirebaseService service = Robolectric.buildService(FirebaseService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("test@fcm").addData("type", "signature_update").build());
        // The purchase check answers first, then the check waits a random time below 300 s; the
        // rules request goes before it and the signature request follows once that has failed.
        for (int i = 0; i < 100 && queued.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        return queued;
    }

    @Test
    public void signatureUpdatePushStartsASignatureCheckWhenLicensed() throws Exception {
        assertFalse(pushSignatureUpdate(true).isEmpty());
    }

    @Test
    public void signatureUpdatePushIsIgnoredWithoutALicence() throws Exception {
        // With no subscription, all 100 rounds pass and the list stays empty.
        assertTrue(pushSignatureUpdate(false).isEmpty());
    }
}
