package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for firebase-crashlytics (no version can be had here): only the members the app calls.
 * A recorded non-fatal exception is written to the log instead of being sent.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.w("FirebaseCrashlytics", "non-fatal exception", throwable);
    }
}
