/*
 * Keeps one atomically replaceable value and exposes a compare-and-set on it.
 */
package stream;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import symbols.NullMarker;

/** A value cell updated by compare-and-set; null is stored as NullMarker.NULL. */
public final class StateStream {
    /**
     * The updater finds the field by the name "state", so that field must stay volatile and keep
     * its name.
     */
    public static final AtomicReferenceFieldUpdater<StateStream, Object> STATE =
            AtomicReferenceFieldUpdater.newUpdater(StateStream.class, Object.class, "state");

    public volatile Object state;

    public StateStream(Object initial) {
        this.state = initial == null ? NullMarker.NULL : initial;
    }

    public final boolean compareAndSet(Object expected, Object replacement) {
        // The comparison is by reference and does not translate null, so callers pass
        // NullMarker.NULL to match an empty cell.
        return STATE.compareAndSet(this, expected, replacement);
    }
}
