/*
 * Reacts to Linphone core events for the door-call manager, updating the manager's shared fields
 * and forwarding results to its CallScreen. Registration changes are deduplicated through a stored
 * status string and drive a 15-second registration timeout posted on the manager's main handler.
 * Call state changes pick the active call and reset per-call flags when a call rings. Once a call
 * connects they schedule the 40-second session restart and the delayed door opening. When a call
 * ends they classify the reason before the call state and UI are reset.
 */
package app.call.ui;

import org.linphone.core.Account;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.RegistrationState;

public final class CoreEventListener extends CoreListenerStub {

    public final SipDoorManager manager;

    public CoreEventListener(SipDoorManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
        CallScreen screen = this.manager.screen;
        // The message text is part of the stored key, so the same state with a different message
        // counts as a new event and is logged and reported again.
        String status = "android.linphone.registration_state " + (state != null ? state.name() : null) + " " + message;

        // A repeated state is neither logged nor reported again
        boolean same = java.util.Objects.equals(this.manager.lastSipAddress, status);

        SipDoorManager mgr = this.manager;
        if (!same) {
            mgr.lastSipAddress = status;
            mgr.screen.log(status);
        }

        if (state != null) {
            switch (state) {
                case Ok:
                    // A successful registration stops the pending timeout even when the state
                    // repeats, so the timeout cannot fire after success.
                    mgr.cancelPendingTask();
                    if (!same) {
                        mgr.screen.onRegistered();
                    }
                    break;

                case Progress:
                    if (!same) {
                        mgr.screen.onRegistering();
                        // Any earlier timeout is cancelled before a new 15-second task 0 is posted
                        // and kept in pendingTask for later cancellation. A repeated Progress
                        // leaves the first timer running.
                        mgr.cancelPendingTask();
                        DelayedCallTask task = new DelayedCallTask(mgr, 0);
                        mgr.mainHandler.postDelayed(task, 15000L);
                        mgr.pendingTask = task;
                    }
                    break;

                case Failed:
                    mgr.cancelPendingTask();
                    if (!same) {
                        // A blank or missing server message is replaced by a generic text for the
                        // toast.
                        String errMsg = text.StringUtils.isBlank(message) ? "Nao foi possivel registrar o ramal." : message;
                        screen.showToast(errMsg);
                        return;
                    }
                    break;

                case Cleared:
                    mgr.cancelPendingTask();
                    if (!same) {
                        mgr.screen.showToast("Registro SIP encerrado.");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        String stateName = state != null ? state.name() : null;
        this.manager.screen.log("android.linphone.call_state " + stateName + " " + message);

        String displayName = null;

        // Ending and error states first restore the ICE setup, then search the core's calls for a
        // different one still in IncomingReceived; the first one found is kept.
        if (state == Call.State.End || state == Call.State.Released || state == Call.State.Error) {
            this.manager.restoreIce();
            Call[] calls = core.getCalls();
            Call other = null;
            for (Call other2 : calls) {
                if (!java.util.Objects.equals(other2, call) && other2.getState() == Call.State.IncomingReceived) {
                    other = other2;
                    break;
                }
            }
            // A call that ended unanswered while another one still rings leaves the ringing call active
            if (call.getDuration() == 0 && other != null) {
                // Returning here skips the End, Released and Error handling below, so neither
                // resetCallState nor resetCallUi runs for the ended call.
                this.manager.screen.log("android.linphone.call_ended.other_call_live");
                this.manager.activeCall = other;
                return;
            }
        }

        // Every state not diverted by the ringing-call check lands here, so even an ending call
        // becomes activeCall before the switch handles it.
        this.manager.activeCall = call;

        if (state != null) {
            switch (state) {
                case IncomingReceived:
                    SipDoorManager mgr = this.manager;
                    // A new ringing call clears the end reason, connect time and local-hangup flag
                    // left by the previous call, because the End branch reads all three.
                    mgr.lastStatus = null;
                    mgr.lastEventTime = 0;
                    mgr.hangupRequested = false;
                    mgr.routeAudio(call);
                    Address rA = call.getRemoteAddress();
                    if (rA != null) {
                        displayName = rA.getDisplayName();
                    }
                    // Names are tried in this order: the remote display name, then the SIP
                    // username, then the default label.
                    if (displayName == null) {
                        Address addrFallback = call.getRemoteAddress();
                        if (addrFallback != null) {
                            displayName = addrFallback.getUsername();
                        }
                        if (displayName == null) {
                            displayName = "Video da portaria";
                        }
                    }

                    CharSequence trimmed = text.StringUtils.trim(displayName);
                    displayName = trimmed.toString();

                    // Blank names and generic server identities show the default label
                    boolean blank = text.StringUtils.isBlank(displayName);
                    boolean equals1 = displayName.equals("1000");
                    boolean equalsIg = displayName.equalsIgnoreCase("Acme");
                    mgr.screen.setCallerName(!blank && !equals1 && !equalsIg ? displayName : "Video da portaria");
                    return;

                case OutgoingInit:
                    this.manager.screen.onCallProgress();
                    return;

                case OutgoingProgress:
                case OutgoingRinging:
                    this.manager.restoreIce();
                    this.manager.screen.onCallProgress();
                    return;

                case Connected:
                case StreamsRunning:
                    SipDoorManager mgr2 = this.manager;
                    // Only the first Connected or StreamsRunning event sets the timestamp, so the
                    // 2.5-second answered-elsewhere window below counts from the first connection.
                    if (mgr2.lastEventTime == 0) {
                        mgr2.lastEventTime = System.currentTimeMillis();
                    }
                    mgr2.routeAudio(call);
                    mgr2.activeCall = call;

                    // Video is shown only when the manager's answering flag is set.
                    mgr2.screen.setVideoEnabled(mgr2.answering);

                    // The session is restarted 40 seconds after the call connects
                    if (mgr2.callTimeoutTask == null) {
                        // Task id 6 falls into DelayedCallTask's default branch, which logs the
                        // timeout and restarts the session. The null check keeps a later
                        // StreamsRunning from posting a second task.
                        DelayedCallTask task2 = new DelayedCallTask(mgr2, 6);
                        mgr2.mainHandler.postDelayed(task2, 40000L);
                        mgr2.callTimeoutTask = task2;
                    }

                    // On the first connection of a call placed by this side, the microphone is
                    // muted and task 4 is posted to open the door after 1.5 seconds. Setting
                    // autoAnswerPending and clearing outgoingCall stop this from repeating on
                    // later stream updates.
                    if (mgr2.outgoingCall) {
                        if (!mgr2.autoAnswerPending) {
                            mgr2.autoAnswerPending = true;
                            mgr2.outgoingCall = false;
                            mgr2.micMuted = true;
                            mgr2.setMuted(true);
                            mgr2.mainHandler.postDelayed(new DelayedCallTask(mgr2, 4), 1500L);
                        }
                        break;
                    }
                    break;

                case End:
                case Released:
                    // Released shares the reset below, but only End computes and publishes the end
                    // reason.
                    if (state == Call.State.End) {
                        SipDoorManager mgr3 = this.manager;
                        String reason = null;
                        // An incoming call ending shortly after connecting without a local hangup was answered elsewhere
                        if (call.getCallLog().getStatus() == Call.Status.AcceptedElsewhere) {
                            reason = "answered_elsewhere";
                        } else {
                            // With no recorded connection lastEventTime is 0, so diff becomes
                            // Long.MAX_VALUE and the timing test cannot pass. An incoming call
                            // connected at 10000 ms and ended at 11200 ms with no local hangup
                            // gives diff 1200 and counts as answered elsewhere.
                            long diff = mgr3.lastEventTime > 0 ? System.currentTimeMillis() - mgr3.lastEventTime : Long.MAX_VALUE;
                            if (call.getDir() == Call.Dir.Incoming && !mgr3.hangupRequested && diff < 2500) {
                                reason = "answered_elsewhere";
                            }
                        }
                        // A null reason is stored too, which clears any reason from an earlier
                        // call. The same value is copied into the static AppUtils.endReason.
                        mgr3.lastStatus = reason;
                        if (this.manager.lastStatus != null) {
                            mgr3.screen.log("android.linphone.call_end_reason " + this.manager.lastStatus);
                        }
                        util.AppUtils.endReason = this.manager.lastStatus;
                    }

                    SipDoorManager mgr4 = this.manager;
                    // The connect time and hangup flag are cleared so the next call starts without
                    // them.
                    mgr4.lastEventTime = 0;
                    mgr4.hangupRequested = false;
                    mgr4.resetCallState();
                    mgr4.screen.resetCallUi();
                    return;

                case Error:
                    // Error resets call state and shows the server message, or a generic text when
                    // it is blank. The resetCallUi used for End and Released is not called here.
                    String errMsg = text.StringUtils.isBlank(message) ? "Chamada encerrada." : message;
                    SipDoorManager mgr5 = this.manager;
                    mgr5.resetCallState();
                    mgr5.screen.showCallError(errMsg);
                    break;

                default:
                    break;
            }
        }
    }
}
