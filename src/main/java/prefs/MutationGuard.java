/*
 * Records, in a thread-safe flag, whether a preferences map is closed to change.
 */
package prefs;

import java.util.concurrent.atomic.AtomicBoolean;

/** Closed for a read-only map: then every change is refused. */
public final class MutationGuard {
    public final AtomicBoolean closed;

    public MutationGuard(boolean isMutable) {
        this.closed = new AtomicBoolean(!isMutable);
    }
}
