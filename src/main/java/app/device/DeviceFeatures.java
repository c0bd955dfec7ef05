/*
 * Answers device-feature questions through the PackageManager and keeps each hasSystemFeature
 * answer in a static Boolean, so later calls skip the query. needsCompatibilityMode builds on
 * isWatch.
 */
package app.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceFeatures {
    public static Boolean watchCache;
    public static Boolean featureCacheC;
    public static Boolean cnGoogleCache;
    public static Boolean featureCacheD;

    @TargetApi(26)
    public static boolean needsCompatibilityMode(Context context) {
        // True only for a watch below API 24, or for a watch with the cn.google feature where
        // ApiLevels.isAtLeastApi26 reports false.
        if (isWatch(context)) {
            if (Build.VERSION.SDK_INT < 24) {
                return true;
            }
            // This query runs only on a watch at API 24 or higher, and its answer then holds for
            // the process.
            if (cnGoogleCache == null) {
                cnGoogleCache = context.getPackageManager().hasSystemFeature("cn.google");
            }
            if (cnGoogleCache && !ApiLevels.isAtLeastApi26()) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(20)
    public static boolean isWatch(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Null means not yet asked, so the first caller's context decides the answer every later
        // call returns.
        if (watchCache == null) {
            watchCache = packageManager.hasSystemFeature("android.hardware.type.watch");
        }
        return watchCache;
    }

}
