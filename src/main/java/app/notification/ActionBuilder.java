package app.notification;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import net.po.pequenosvelozesttrdemo.R;

/**
 * An action of a notification, shown as a button.
 */
public final class ActionBuilder {

    /**
     * The constructor fixes this at 0 and showsUserInterface at false, and both are final.
     */
    public final int semanticAction;

    public final boolean showsUserInterface;

    public boolean allowGeneratedReplies;

    /**
     * Icon resource for the action.
     */
    @Deprecated
    public int iconResId;

    /**
     * Title of the action.
     */
    public CharSequence title;

    /**
     * Intent to send when the user invokes this action.
     */
    public PendingIntent actionIntent;

    /**
     * Extras to be associated with the action.
     */
    public final Bundle extras;

    /**
     * Icon for the action.
     */
    public IconCompat icon;

    /**
     * Inputs for this action.
     */
    public final NotificationAction[] remoteInputs;

    public final NotificationAction[] dataOnlyRemoteInputs;

    public boolean showWhen;

    /**
     * Creates an action with the default icon.
     *
     * @param title The title of the action.
     * @param intent The {@link PendingIntent} to fire when users trigger this action.
     */
    public ActionBuilder(CharSequence title, PendingIntent intent) {
        IconCompat icon = IconCompat.b(R.drawable.common_full_open_on_phone);
        Bundle extras = new Bundle();
        this.showWhen = true;
        this.icon = icon;
        // iconResId stays 0 unless the icon is of resource type.
        if (icon.d() == IconCompat.TYPE_RESOURCE) {
            this.iconResId = icon.c();
        }
        // Titles longer than 5120 characters are cut to their first 5120.
        this.title = NotificationBuilder.limitCharSequence(title);
        this.actionIntent = intent;
        this.extras = extras;
        // These final fields stay null for every action this constructor builds.
        this.remoteInputs = null;
        this.dataOnlyRemoteInputs = null;
        this.allowGeneratedReplies = true;
        this.semanticAction = 0;
        this.showWhen = true;
        this.showsUserInterface = false;
    }

    /**
     * Returns the icon for this action.
     */
    public final IconCompat getIcon() {
        // A null icon is rebuilt from iconResId on first call; with iconResId 0 the result stays
        // null.
        if (icon == null && iconResId != 0) {
            icon = IconCompat.b(iconResId);
        }
        return icon;
    }

}
