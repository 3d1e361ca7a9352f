/*
 * Gathers an app's broadcast receiver class names and the permissions those receivers require into
 * sets, plus one summary string for substring matching.
 */
package app.threat.pkg;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import java.util.Arrays;
import java.util.HashSet;

public class ReceiverReport {
    public ActivityInfo[] receivers;
    public HashSet<String> receiverNames = new HashSet<>();
    public HashSet<String> receiverPermissions = new HashSet<>();
    public String summary;

    public ReceiverReport(PackageInfo packageInfo) {
        receivers = packageInfo.receivers;


        if (receivers != null) {
            for (ActivityInfo receiver : receivers) {
                // Null or empty permission strings are skipped, so the set holds only named
                // permissions.
                if (receiver.permission != null && !receiver.permission.isEmpty())
                    receiverPermissions.add(receiver.permission);
                receiverNames.add(receiver.name);
            }
        }

        if (!receiverNames.isEmpty()) {
            // The permission list is appended after the names, e.g. "[a.BootReceiver][a.PERM]" or
            // "[a.BootReceiver][]", so matchesReceiver also hits permission names; summary stays
            // null when no receiver exists.
            summary = Arrays.toString(receiverNames.toArray())
                    + Arrays.toString(receiverPermissions.toArray());
        }
    }

    public boolean hasReceiver(String receiver) {
        return receiverNames.contains(receiver);
    }

    public boolean matchesReceiver(String matchStr, boolean ignoreCase) {

        if (summary == null)
            return false;
        else if (ignoreCase)
            return summary.toLowerCase().contains(matchStr.toLowerCase());
        else
            return summary.contains(matchStr);
    }

    public int getReceiverCount() {

        return receiverNames.size();
    }

    public String getSummary() {

        return summary == null ? "" : summary;
    }
}
