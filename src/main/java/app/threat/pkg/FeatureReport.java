/*
 * Gathers the features an app declares it requires into a name set, plus a bracketed summary
 * string for substring matching.
 */
package app.threat.pkg;

import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.HashSet;

public class FeatureReport {
    public FeatureInfo[] features;
    public HashSet<String> featureNames = new HashSet<>();
    public String summary;

    public FeatureReport(PackageInfo packageInfo) {
        features = packageInfo.reqFeatures;

        if (features != null) {
            for (FeatureInfo feature : features) {
                featureNames.add(feature.name);
            }
        }

        // Stays null when no feature is listed, making matchesFeature return false and getSummary
        // return "".
        if (!featureNames.isEmpty()) {
            summary = Arrays.toString(featureNames.toArray());
        }
    }

    /**
     * Exact name lookup, unlike matchesFeature, which searches inside the summary text, so there
     * "camera" also hits "android.hardware.camera.autofocus".
     */
    public boolean hasFeature(String feature) {
        return featureNames.contains(feature);
    }

    public boolean matchesFeature(String matchStr, boolean ignoreCase) {

        if (summary == null)
            return false;
        else if (ignoreCase)
            return summary.toLowerCase().contains(matchStr.toLowerCase());
        else
            return summary.contains(matchStr);
    }

    public String getSummary() {

        return summary == null ? "" : summary;
    }
}
