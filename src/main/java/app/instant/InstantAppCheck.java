package app.instant;

import android.content.Context;
import app.device.ApiLevels;

/**
 * Utility class for detecting if app is running on Google Play Instant (ephemeral app).
 */
public final class InstantAppCheck {
    
    public static Context appContext;
    public static Boolean cachedResult;

    /**
     * Detects if running on Google Play Instant runtime.
     *
     * @param context Context used for the lookup
     * @return true if running on Google Play Instant, false otherwise
     */
    public static synchronized boolean isInstantApp2(Context context) {
        // The cache is keyed on the application context, so calls from different activities of one
        // app share one result, and a different app context forces a fresh lookup.
        Context applicationContext = context.getApplicationContext();
        
        if (appContext == null || cachedResult == null || appContext != applicationContext) {
            // Cleared before the lookup so that an exception leaves nothing cached, and the next
            // call tries again.
            cachedResult = null;
            
            boolean isInstant;
            if (ApiLevels.isAtLeastApi26()) {
                isInstant = applicationContext.getPackageManager().isInstantApp();
            } else {
                try {
                    // Before O, finding this runtime class through the class loader is taken as
                    // running instant.
                    context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                    isInstant = true;
                } catch (ClassNotFoundException e) {
                    isInstant = false;
                }
            }
            
            cachedResult = isInstant;
            appContext = applicationContext;
        }
        
        return cachedResult.booleanValue();
    }
}
