/*
 * Starts a full-device scan as an async task kept in the shared ScanManager.currentTask, and
 * cancels that same task on request. Queues a one-app scan on ScanManager's shared executor. In
 * both cases this class only adapts the scan code's callbacks to the Listener interfaces its
 * callers implement.
 */
package com.renneza.deepdetective.scan;

import android.content.Context;

import com.renneza.deepdetective.Listener;

import app.breach.Callbacks;
import app.scan.task.ScanManager;
import app.scan.task.ScanTask;
import app.threat.match.ThreatMatch;

/**
 * Full-device scan and one-app scan for this generation's callers, handed on to the app's scan
 * code (ScanManager.ScanAsyncTask and ScanTask). The pro rules follow DeviceStatus.protecting there.
 */
public class Scan {

    public static void start(Context context, boolean professional, final Listener.ScanResult result) {
        // The new task replaces currentTask before it runs, so stop() can only reach the most
        // recently started scan.
        ScanManager.currentTask = new ScanManager.ScanAsyncTask(context, new Callbacks.Updatable() {
            public void onScanStarted() { result.onPreExecute(); }
            public void onScanProgress(String sourcePath, String packageName, ThreatMatch match) { result.onProgressUpdate(sourcePath, packageName, match); }
            public void onPercentUpdate(String percent) { result.onUpdateGUI(percent); }
            public void onScanFinished(boolean cancelled) { result.onPostExecute(cancelled); }
        }, null);
        ScanManager.currentTask.execute();
    }

    /**
     * Does nothing when no scan has been started; cancel(true) lets a running task be interrupted.
     */
    public static void stop() {
        if (ScanManager.currentTask != null) ScanManager.currentTask.cancel(true);
    }

    public static void app(Context context, String packageName, boolean realTime, final Listener.PackageChanged listener) {
        // Only threat detections are passed on to the listener, and no other scan events are.
        ScanManager.executor.execute(new ScanTask(context, packageName, new Callbacks.PackageListener() {
            public void onThreatDetected(ThreatMatch threatMatch) { listener.detectedNewSpyware(threatMatch); }
        }));
    }
}
