/*
 * Ranks a connected call just below an ended one, at Integer.MAX_VALUE minus one.
 */
package callstate;

/** A connected call. */
public final class ConnectedCall extends CallState {
    public ConnectedCall() {
        super(Integer.MAX_VALUE - 1);
    }
}
