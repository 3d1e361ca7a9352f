/*
 * Holds the shared library files of an app, with a summary string for exact or substring lookups.
 */
package app.threat.pkg;

import android.content.pm.ApplicationInfo;

import java.util.Arrays;

public class LibraryReport {
    public String[] libraries;
    public String summary;

    public LibraryReport(ApplicationInfo appInfo) {
        libraries = appInfo.sharedLibraryFiles;
        if (libraries == null) {
            // An absent list becomes an empty array so hasLibrary never sees null, while summary
            // stays null.
            libraries = new String[0];
        } else
            summary = Arrays.toString(libraries);
    }

    public boolean hasLibrary(String library) {
        // Matches a whole entry only, compared with equals.
        return Arrays.asList(libraries).contains(library);
    }

    public boolean matchesLibrary(String matchStr, boolean ignoreCase) {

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
