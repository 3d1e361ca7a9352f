/*
 * Handles Firebase Cloud Messaging data messages and manages topic subscriptions.
 * onMessageReceived branches on the "type" key: signature and rule updates are delayed by a random
 * number of seconds and run later through handlers, while trial and promote flags are written
 * straight to the default shared preferences. A message without a type but with version_code may
 * post a plain notification through BackgroundService.showNotification. The static helpers
 * subscribe or unsubscribe topics and swallow any failure.
 */
package com.renneza.antispy.service;

import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import app.activity.Billing;
import app.service.receiver.SignatureUpdateCallback;
import app.signature.remote.CloudApi;
import app.breach.Callbacks;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renneza.antispy.activity.settings.Settings;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FirebaseService extends FirebaseMessagingService {
    public final Random random = new Random();

    /**
     * Created with the no-argument constructor while the service is built on the main thread, so
     * both post to the main looper. Each post below clears its handler first, so each handler
     * holds at most one pending delayed task.
     */
    public final Handler mainHandler = new Handler();
    public final Handler updateHandler = new Handler();

    public static void setTopicSubscription(String topic, boolean subscribe) {
        try {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            if (subscribe) {
                firebaseMessaging.subscribeToTopic(topic);
            } else {
                firebaseMessaging.unsubscribeFromTopic(topic);
            }
        } catch (Throwable ignore) {
        }
    }

    public static void setSignatureUpdateSubscription(boolean subscribe) {
        try {
            if (subscribe)
                FirebaseMessaging.getInstance().subscribeToTopic("dd_live_signature_update");
            else
                FirebaseMessaging.getInstance().unsubscribeFromTopic("dd_live_signature_update");
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onNewToken(String token) {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        if (data.containsKey("type")) {
            String type = data.get("type");
            if (type == null) return;
            // A blocked-update setting drops every typed message, including the trial and promote
            // ones.
            if (Settings.isUpdateBlocked(this)) return;

            if (type.equals("signature_update")) {
                Billing.verifyPurchases(this, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Billing.isLicensed(FirebaseService.this)) {
                            if (Settings.isAutomaticSignaturesEnabled(FirebaseService.this)) {
                                // Runs once the purchase check invokes this listener, and only
                                // with a licence and automatic signatures on. It also clears
                                // mainHandler, which drops a pending rule fetch, then replaces any
                                // pending signature check with one delayed by 0 to 299 seconds;
                                // for example, nextInt returning 120 delays it by 120000 ms.
                                mainHandler.removeCallbacksAndMessages(null);

                                updateHandler.removeCallbacksAndMessages(null);
                                updateHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        CloudApi.checkSignatures(FirebaseService.this, false, new SignatureUpdateCallback(FirebaseService.this, false));
                                    }
                                }, TimeUnit.SECONDS.toMillis(random.nextInt(300)));
                            }
                        }
                    }
                });
            } else if (type.equals("life_rules_update")) {
                // Any pending rule fetch is replaced by a new one that waits 0 to 899 seconds;
                // only when that fetch reports new rules does it broadcast live_time with
                // check-background set.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CloudApi.fetchLifeRules(FirebaseService.this, true, new Callbacks.ResultCallback() {
                            @Override
                            public void onResult(boolean newRules) {
                                if (newRules) {
                                    sendBroadcast(new Intent("com.renneza.antispy.live_time").putExtra("check-background", true));
                                }
                            }
                        });
                    }
                }, TimeUnit.SECONDS.toMillis(random.nextInt(900)));
            } else if (type.equals("enable_trial")) {
                PreferenceManager.getDefaultSharedPreferences(FirebaseService.this).edit().putBoolean("trial", true).apply();
            } else if (type.equals("disable_trial")) {
                PreferenceManager.getDefaultSharedPreferences(FirebaseService.this).edit().putBoolean("trial", false).apply();
            } else if (type.equals("reset_promote")) {
                PreferenceManager.getDefaultSharedPreferences(FirebaseService.this).edit().putBoolean("promote", true).apply();
            }
        } else if (data.containsKey("version_code")) {
            try {
                String versionCode = data.get("version_code");
                if (versionCode != null) {
                    // The notification is posted only when version_code is exactly the string
                    // "4003"; title and content are passed on as given, even if they are absent.
                    if (versionCode.equals(String.valueOf(4003))) {
                        BackgroundService.showNotification(this, data.get("title"), data.get("content"));
                    }
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
