/*
 * Gathers an app's service class names and the permissions those services declare as required into
 * sets, plus one summary string for substring matching.
 */
package app.threat.pkg;

import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import java.util.Arrays;
import java.util.HashSet;

public class ServiceReport {
    public ServiceInfo[] services;
    public HashSet<String> serviceNames = new HashSet<>();
    public HashSet<String> servicePermissions = new HashSet<>();
    public String summary;

    public ServiceReport(PackageInfo packageInfo) {
        services = packageInfo.services;

        if (services != null) {
            for (ServiceInfo service : services) {
                // Null or empty permission strings are skipped, so the set holds only named
                // permissions.
                if (service.permission != null && !service.permission.isEmpty())
                    servicePermissions.add(service.permission);
                serviceNames.add(service.name);
            }
        }

        if (!serviceNames.isEmpty()) {
            // The permission list follows the names, e.g. "[a.SyncService][a.BIND]" or
            // "[a.SyncService][]", so matchesService also hits permission names; summary stays
            // null when no service exists.
            summary = Arrays.toString(serviceNames.toArray())
                    + Arrays.toString(servicePermissions.toArray());
        }
    }

    public boolean matchesService(String matchStr, boolean ignoreCase) {

        if (summary == null)
            return false;
        else if (ignoreCase)
            return summary.toLowerCase().contains(matchStr.toLowerCase());
        else
            return summary.contains(matchStr);
    }

    public int getServiceCount() {
        return serviceNames.size();
    }

    /**
     * Exact lookup in the permission set only, not among service names.
     */
    public boolean hasServicePermission(String permission) {
        return servicePermissions.contains(permission);
    }

    public String getSummary() {

        return summary == null ? "" : summary;
    }
}
