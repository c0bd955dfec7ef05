package app.device;

import android.os.Build;

/** Stand-in for a library's platform-level check, for the stray DeviceFeatures and InstantAppCheck. */
public final class ApiLevels {
    /** True on Android 8.0 (O, API 26) or later. */
    public static boolean isAtLeastApi26() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
