package app.notification;

/**
 * Notification style that holds a large block of text.
 */
public final class BigTextStyle extends NotificationStyle {

    /**
     * The text is kept as assigned; no length limit is applied here.
     */
    public CharSequence bigText;
}
