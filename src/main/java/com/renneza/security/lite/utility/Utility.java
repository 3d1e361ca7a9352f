package com.renneza.security.lite.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Utility {

    /**
     * True when this app was updated after its first install. False when the lookup fails.
     */
    public static boolean isPackageUpdated(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Both times are equal until the first update, so a fresh install gives false and any
            // later update gives true.
            return packageInfo.lastUpdateTime != packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
