/*
 * Fixes the ended state at the largest possible int rank.
 */
package callstate;

/** An ended call: it ranks highest and is never replaced. */
public final class EndedCall extends CallState {
    public EndedCall() {
        super(Integer.MAX_VALUE);
    }
}
