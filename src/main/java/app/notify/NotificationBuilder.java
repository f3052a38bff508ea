/*
 * Gathers notification parts in public fields and turns them into a platform Notification in
 * build. Callers set the fields and call setFlag and setStyle in any order, then call build. The
 * notification field is only a holder for the icon and flags; it is never the notification that
 * gets shown.
 */
package app.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Collects a notification's parts and builds it with android.app.Notification.Builder.
 * notification holds the small icon and the flags that setFlag turns on or off.
 */
public final class NotificationBuilder {
    public final Context context;
    public final String channelId;
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public BigTextStyle style;
    public int priority;
    public String category;
    public PendingIntent contentIntent;
    public int visibility;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** Texts longer than 5120 characters are cut there. */
    public static CharSequence limitLength(CharSequence text) {
        // Example: a 6000-character text comes back as its first 5120 characters. Null and shorter
        // texts are returned as given.
        return text != null && text.length() > 5120 ? text.subSequence(0, 5120) : text;
    }

    public final void setFlag(int mask, boolean on) {
        // Sets or clears only the bits in mask. Example: flags 0b0101 with mask 0b0100 and on
        // false becomes 0b0001.
        notification.flags = on ? notification.flags | mask : notification.flags & ~mask;
    }

    public final void setStyle(BigTextStyle style) {
        if (this.style != style) {
            this.style = style;
            style.builder = this;
        }
    }

    public final Notification build() {
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setPriority(priority)
                .setCategory(category)
                .setContentIntent(contentIntent)
                .setVisibility(visibility);
        if (style != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
        }
        Notification built = builder.build();
        // ORs the saved flags into those that Notification.Builder already set, so flags from
        // setFlag are added without dropping the builder's own flags.
        built.flags |= notification.flags;
        return built;
    }
}
