package app.notification;

import android.os.Bundle;

/**
 * Notification helper that converts actions to {@link Bundle} objects.
 */
public final class NotificationActions {

    public static final Object LOCK = new Object();

    /**
     * Returns null for null input and an empty array for empty input;
     * any non-empty input ends in a NullPointerException.
     */
    public static Bundle[] toBundleArray(NotificationAction[] parcelables) {
        if (parcelables == null) {
            return null;
        }
        // The result has the input's length, so an empty input gives a zero-length array, not
        // null.
        Bundle[] bundles = new Bundle[parcelables.length];
        if (parcelables.length > 0) {
            NotificationAction first = parcelables[0];
            new Bundle();
            throw null;
        }
        return bundles;
    }
}
