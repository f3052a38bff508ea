/*
 * Carries the long text that NotificationBuilder.build turns into an expanded notification style.
 */
package app.notify;

/** The expanded text of a notification, linked to the builder that shows it. */
public final class BigTextStyle {
    public CharSequence bigText;
    public NotificationBuilder builder;
}
