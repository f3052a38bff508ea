/*
 * Provides the single shared starting state, with rank 0, through INITIAL. The private constructor
 * allows no other instance.
 */
package callstate;

/** The state before any call: it ranks lowest. */
public final class CallStatus extends CallState {
    public static final CallStatus INITIAL = new CallStatus();

    private CallStatus() {
        super(0);
    }
}
