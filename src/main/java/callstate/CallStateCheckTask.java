/*
 * Runs a delayed check on one call for the SipDoorManager and skips itself when a newer call
 * generation has started since it was scheduled.
 */
package callstate;

import app.call.ui.SipDoorManager;

import org.linphone.core.Call;

/**
 * Checks a call shortly after it was placed or answered: logs its state and, while it is not
 * ended, routes audio to it again. A check from an older generation does nothing.
 */
public final class CallStateCheckTask implements Runnable {
    public final int generation;
    public final SipDoorManager manager;
    public final Call call;

    public CallStateCheckTask(int generation, SipDoorManager manager, Call call) {
        this.generation = generation;
        this.manager = manager;
        this.call = call;
    }

    @Override
    public final void run() {
        // The generation is captured at construction, so any later change to callGeneration turns
        // this task into a no-op.
        if (manager.callGeneration != generation) {
            return;
        }
        manager.screen.log("android.linphone.call_check " + call.getState());
        if (!SipDoorManager.isCallEnded(call)) {
            manager.routeAudio(call);
        }
    }
}
