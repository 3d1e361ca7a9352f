/*
 * Runs a signature check each time the broadcast it is registered for arrives. Through both the
 * start and the completion callbacks of that check, it forwards the event to an optional status
 * listener and then asks the scheduler to schedule the next update for the list given at
 * construction.
 */
package app.breach;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.signature.remote.CloudApi;

import java.util.ArrayList;

public class BreachListReceiver extends BroadcastReceiver {
    /**
     * Raw ArrayList handed unchanged to scheduleUpdate on every callback; this class never reads
     * or modifies its contents.
     */
    public final ArrayList list;
    public final AlarmScheduler storage;
    /**
     * Optional; a null listener is skipped, and scheduling still happens.
     */
    public final Callbacks.StatusCallback listener;

    public BreachListReceiver(AlarmScheduler storage, Callbacks.StatusCallback listener, ArrayList list) {
        this.storage = storage;
        this.listener = listener;
        this.list = list;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check runs through CloudApi; the anonymous callback below closes over storage,
        // listener and list, so it uses the receiver's fields as they were when it was
        // constructed.
        CloudApi.checkSignatures(context, false, new Callbacks.StatusCallback() {
            @Override
            public void onStarted() {
                try {
                    // The listener call comes before scheduleUpdate inside one try, so if the
                    // listener throws, this callback never schedules; the Throwable is swallowed,
                    // so nothing propagates out of the callback.
                    if (listener != null) listener.onStarted();
                    storage.scheduleUpdate(list);
                } catch (Throwable ignored) {
                }
            }

            @Override
            public void onCompleted(String version, boolean changed, boolean newEntries) {
                try {
                    if (listener != null) listener.onCompleted(version, changed, newEntries);
                    // Scheduling is requested again here, so a run that reaches both callbacks
                    // calls scheduleUpdate twice.
                    storage.scheduleUpdate(list);
                } catch (Throwable ignored) {
                }
            }
        });
    }
}
