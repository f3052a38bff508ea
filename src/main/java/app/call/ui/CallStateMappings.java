/*
 * Builds a lookup from each linphone call state to a small switch case number, once, when the
 * class loads.
 */
package app.call.ui;

import org.linphone.core.Call;

/**
 * Call.State ordinal to case number for SipDoorManager.isCallEnded: End 1, Released 2, Error 3,
 * every other state 0.
 */
public final class CallStateMappings {
    /**
     * Sized to the enum so every state has a slot. Slots not set below stay 0.
     */
    public static final int[] CASE_BY_STATE = new int[Call.State.values().length];

    static {
        CASE_BY_STATE[Call.State.End.ordinal()] = 1;
        CASE_BY_STATE[Call.State.Released.ordinal()] = 2;
        CASE_BY_STATE[Call.State.Error.ordinal()] = 3;
    }
}
