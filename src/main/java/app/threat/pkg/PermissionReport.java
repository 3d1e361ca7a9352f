/*
 * Merges the permission names an app requests with those it declares into one deduplicated set.
 */
package app.threat.pkg;

import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;

import java.util.Arrays;
import java.util.HashSet;

public class PermissionReport {
    public PermissionInfo[] permissions;
    public HashSet<String> permissionNames = new HashSet<>();
    public String summary;

    public PermissionReport(PackageInfo packageInfo) {
        permissions = packageInfo.permissions;

        try {
            // requestedPermissions is null for an app that requests none; Arrays.asList then
            // throws, and the catch leaves the set as it was.
            permissionNames.addAll(Arrays.asList(packageInfo.requestedPermissions));
        } catch (NullPointerException ignored) {}

        if (permissions != null) {
            for (PermissionInfo permission : permissions) {
                permissionNames.add(permission.name);
            }
        }

        if (!permissionNames.isEmpty()) {
            summary = Arrays.toString(permissionNames.toArray());
        }
    }

    /**
     * Counts distinct names, so a permission both declared and requested counts once.
     */
    public int getPermissionCount() {
        return permissionNames.size();
    }
}
