/*
 * Process-wide holder for the shared Database and network request queue, created once by
 * initialize and read through getInstance, plus static accessors for a stored installer
 * preference.
 */
package com.renneza.deepdetective;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.renneza.deepdetective.database.Database;

import app.activity.Prefs;
import app.signature.remote.CloudApi;

public class DeepDetective {
    /**
     * Null until initialize runs; getInstance returns null before then, and BroadcastListener's
     * package receiver reads the database through it.
     */
    private static DeepDetective INSTANCE;

    private Database database;
    public boolean hasPolicies = false;

    private RequestQueue requestQueue;

    private DeepDetective(Context context) {
        this.requestQueue = CloudApi.newRequestQueue(context);
        this.database = new Database(context);
    }

    public static DeepDetective initialize(Context context) {
        // Only the first call builds the instance; later calls return it unchanged whatever
        // context they pass.
        if (INSTANCE == null) INSTANCE = new DeepDetective(context.getApplicationContext());
        return INSTANCE;
    }

    public static DeepDetective getInstance() {
        return INSTANCE;
    }

    public static void enableTrustedSources(Context context, boolean enable) {
        new Prefs(context).putBoolean("untrusted_installer", enable);
    }

    public static boolean isTrustedSources(Context context) {
        // Reads the key that enableTrustedSources writes; false if it was never written.
        return new Prefs(context).getBoolean("untrusted_installer", false);
    }

    public Database database() {
        return database;
    }

    public RequestQueue queue() {
        return requestQueue;
    }
}
