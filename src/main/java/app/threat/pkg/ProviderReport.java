/*
 * Lists an app's content provider class names as a set and as a bracketed summary for exact or
 * substring queries.
 */
package app.threat.pkg;

import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import java.util.Arrays;
import java.util.HashSet;

public class ProviderReport {
    public ProviderInfo[] providers;
    public HashSet<String> providerNames = new HashSet<>();
    public String summary;

    public ProviderReport(PackageInfo packageInfo) {
        providers = packageInfo.providers;

        if (providers != null) {
            for (ProviderInfo provider : providers) {
                providerNames.add(provider.name);
            }
        }

        if (!providerNames.isEmpty()) {
            // Null when the app has no provider, so matchesProvider gives false and getSummary
            // gives "".
            summary = Arrays.toString(providerNames.toArray());
        }
    }

    public boolean hasProvider(String provider) {
        return providerNames.contains(provider);
    }

    /**
     * Case-insensitive mode lowercases both sides before the contains test, e.g. "PROVIDER" finds
     * a.DataProvider.
     */
    public boolean matchesProvider(String matchStr, boolean ignoreCase) {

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
