/*
 * Pre-Lollipop source that reads the top activity of the most recent running task and resolves its
 * package through PackageManager. It returns null on any failure, which ForegroundMonitor turns
 * into its default.
 */
package app.foreground.provider;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ActivityManagerProvider implements ForegroundProvider {

    public ActivityManager activityManager;
    public PackageManager packageManager;

    public ActivityManagerProvider(Context context) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        this.packageManager = context.getPackageManager();
    }

    /**
     * Get foreground application
     */
    @Override
    public String getForegroundPackage() {
        try {
            // getRunningTasks(1) returns at most one task. An empty list makes get(0) throw, and
            // that is caught below as null.
            ActivityManager.RunningTaskInfo foregroundTaskInfo = this.activityManager.getRunningTasks(1).get(0);
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which also ends in null.
            ApplicationInfo applicationInfo = this.packageManager.getPackageInfo(
                    foregroundTaskInfo.topActivity.getPackageName(),
                    0).applicationInfo;
            return applicationInfo.packageName;
        } catch (Exception e) {
            return null;
        }
    }

}
