/*
 * Gives every call state an integer rank so that states can be compared by progress.
 */
package callstate;

/** A state of a call in a store that only moves forward; a higher rank is further along. */
public abstract class CallState {
    public final int rank;

    protected CallState(int rank) {
        this.rank = rank;
    }
}
