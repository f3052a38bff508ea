/*
 * Supplies joinToString with each inbox item's title when several items share one notification.
 */
package app.call.ui;

import app.bridge.Transformer;
import app.core.InboxItem;

/** An inbox item's label in a notification that lists several: its title. */
public final class StatusLabelFn implements Transformer {
    @Override
    public final Object transform(Object item) {
        return ((InboxItem) item).title;
    }
}
