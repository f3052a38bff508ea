package app.call.ui;

import org.linphone.core.Call;

/**
 * Call.State ordinal to case number for SipDoorManager.isCallEnded: End 1, Released 2, Error 3,
 * every other state 0.
 */
public final class CallStateMappings {
    public static final int[] $SwitchMap$org$linphone$core$Call$State = new int[Call.State.values().length];

    static {
        $SwitchMap$org$linphone$core$Call$State[Call.State.End.ordinal()] = 1;
        $SwitchMap$org$linphone$core$Call$State[Call.State.Released.ordinal()] = 2;
        $SwitchMap$org$linphone$core$Call$State[Call.State.Error.ordinal()] = 3;
    }
}
