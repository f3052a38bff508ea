/*
 * Lets callers give each in-progress call step its own rank value.
 */
package callstate;

/** A call on its way; a later step has a higher rank. */
public final class PendingCall extends CallState {
    public PendingCall(int rank) {
        super(rank);
    }
}
