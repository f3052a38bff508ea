/*
 * Holds one inbox entry whose three fields are set once, in the constructor, and never change.
 */
package app.core;

/** An inbox entry: its seen-key, title and text. */
public final class InboxItem {
    public final String key;
    public final String title;
    public final String text;

    public InboxItem(String key, String title, String text) {
        this.key = key;
        this.title = title;
        this.text = text;
    }
}
