/*
 * Groups the callback interfaces the scanner's components report through; BroadcastListener uses
 * CloudResponse for definition loads and PackageChanged for install and removal events.
 */
package com.renneza.deepdetective;

import app.threat.match.ThreatMatch;

public class Listener {
    public interface DatabaseCreator {
        void onProgressUpdate(String progress);

        void onPostExecute(boolean hasUpdate);
    }

    public interface ScanResult {
        void onPreExecute();

        void onProgressUpdate(String sourcePath, String packageName, ThreatMatch match);

        void onUpdateGUI(String progress);

        void onPostExecute(boolean cancelled);
    }

    public interface PackageChanged {
        void detectedNewSpyware(ThreatMatch match);

        /**
         * Called only for a removal that isn't part of an app update, after the package has left
         * the database.
         */
        void packageRemoved(String packageName);
    }

    public interface SignatureResult {
        void onSuccessResponse(String version, boolean updated);

        void onErrorResponse(com.renneza.deepdetective.scan.signature.Signature.ErrorType errorType, String message);
    }

    public interface CloudResponse {
        /**
         * Called on a completed request, also on a failure the server reports, with changes false.
         */
        void onSuccess(String version, boolean changes);

        /**
         * BroadcastListener sets its next update alarm after this as well as after onSuccess.
         */
        void onError();
    }
}
