/*
 * Handles push messages: a message with data type "signature_update" re-checks purchases and then,
 * for a licensed user with automatic signatures on, fetches new signatures from the cloud. update
 * is public so other callers can run the same fetch, choosing whether failures show a toast and
 * how the fetch runs. When new signatures arrive, update posts a notification and, if real-time
 * protection is on, broadcasts an intent with "check-background" set. registerStd and register
 * manage topic subscriptions and drop any exception they raise.
 */
package com.renneza.security.lite.service;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renneza.deepdetective.Listener;
import com.renneza.deepdetective.cloud.Cloud;
import app.activity.Billing;
import com.renneza.security.lite.R;
import com.renneza.antispy.activity.settings.Settings;

public class FirebaseService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the data payload is read; a message without a "type" key, or with any other type,
        // does nothing.
        String type = remoteMessage.getData().get("type");
        if (type != null && type.equals("signature_update")) {
            // The update runs only inside this callback, after purchase verification has finished;
            // the View passed to onClick is not used.
            Billing.verifyPurchases(this, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Billing.isLicensed(FirebaseService.this)) {
                        if (Settings.isAutomaticSignaturesEnabled(FirebaseService.this)) {
                            // Push-triggered updates pass showError false, so no toast appears
                            // when nothing is new or the fetch fails.
                            update(FirebaseService.this, false, false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    /**
     * showError decides whether the "no update" and failure toasts appear; loadAsync is handed
     * straight to Cloud.loadEntries.
     */
    public static void update(Context context, boolean showError, boolean loadAsync) {
        Cloud.loadEntries(context, loadAsync, new Listener.CloudResponse() {
            @Override
            public void onSuccess(String response, boolean hasUpdate) {
                if (hasUpdate) {
                    BackgroundService.signatureUpdateNotification(context, response);
                    if (Settings.isRealTimeEnabled(context)) {
                        context.sendBroadcast(new Intent("com.renneza.antispy.live_time").putExtra("check-background", true));
                    }
                } else if (showError) {
                    Toast.makeText(context, context.getString(R.string.no_dd_live_signature_update), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {
                if (showError) {
                    Toast.makeText(context, R.string.error_update, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static void registerStd() {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("android_all");
            FirebaseMessaging.getInstance().subscribeToTopic("android_anti_spy");
        } catch (Exception ignored) {
        }
    }

    /**
     * true subscribes to the signature-update topic and false unsubscribes; failures are ignored.
     */
    public static void register(boolean shouldTrigger) {
        try {
            if (shouldTrigger) {
                FirebaseMessaging.getInstance().subscribeToTopic("dd_live_signature_update");
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("dd_live_signature_update");
            }
        } catch (Exception ignored) {
        }
    }
}
