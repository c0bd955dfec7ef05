package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Collects the fields of a {@link Notification}.
 */
public final class NotificationBuilder {

    public Context context;

    public Notification notification;

    public ArrayList<ActionBuilder> actions = new ArrayList<>();

    public CharSequence contentTitle;

    public CharSequence contentText;

    public PendingIntent contentIntent;

    public Bundle extras;

    public String channelId;

    public int priority;

    public NotificationStyle style;

    public ArrayList<RemoteInput> remoteInputs = new ArrayList<>();

    public boolean showWhen = true;

    public boolean autoCancel;

    public boolean localOnly = false;

    @Deprecated
    public ArrayList<String> people;

    public ArrayList<ActionBuilder> wearActions = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param context     The {@link Context} the notification is built for.
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public NotificationBuilder(Context context) {
        notification = new Notification();
        this.context = context;
        this.channelId = null;
        // The timestamp is taken once, when the builder is created.
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        priority = Notification.PRIORITY_DEFAULT;
        people = new ArrayList<>();
        // autoCancel starts true here, unlike the field's own default of false.
        autoCancel = true;
    }

    /**
     * Cuts the text down to at most 5120 characters; null is returned as is.
     */
    public static CharSequence limitCharSequence(CharSequence cs) {
        // Text of 5120 characters or fewer comes back as the same object; 6000 characters give the
        // first 5120.
        if (cs == null || cs.length() <= 5120) {
            return cs;
        }
        return cs.subSequence(0, 5120);
    }

   /**
     * Adds a rich notification style to be applied at build time.
     *
     * @param style Object responsible for modifying the notification style.
     */
    public final NotificationBuilder setStyle(NotificationStyle style) {
        // Setting the current style again does nothing.
        if (this.style != style) {
            this.style = style;
            // A new style that is null throws NullPointerException when its builder is read.
            if (this.style.builder != this) {
                this.style.builder = this;
                // This repeat call returns at once, since this.style now equals style.
                setStyle(this.style);
            }
        }
        return this;
    }


}
