/*
 * Runs deferred actions for the SIP door manager, chosen by taskId. In this code every task is
 * posted on the manager's main handler. Id 0 is the registration timeout, 1 unmutes and restarts
 * the session if the mic is still muted, 2 and 3 end all calls, 4 opens the door and 5 restores
 * ICE. Any other id, such as the 6 posted after connection, logs a 40-second timeout and restarts
 * the session.
 */
package app.call.ui;

import org.linphone.core.Account;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;

public final class DelayedCallTask implements Runnable {

    public final int taskId;

    public final SipDoorManager manager;

    public DelayedCallTask(SipDoorManager sipDoorManager, int taskId) {
        this.taskId = taskId;
        this.manager = sipDoorManager;
    }

    @Override
    public final void run() {
        SipDoorManager mgr = manager;
        switch (taskId) {
            case 0:
                Account account = mgr.sipAccount;

                // The timeout acts only if the account is still in Progress; a missing account or
                // any other state makes it a no-op.
                if ((account != null ? account.getState() : null) == RegistrationState.Progress) {
                    mgr.screen.log("android.linphone.registration.timeout_triggered");
                    // The fallback runs only for UDP with a stored config while no retry is under
                    // way. Otherwise the user gets a connection timeout toast.
                    if (mgr.sipConfig == null || mgr.transport != TransportType.Udp || mgr.registering) {
                        mgr.screen.showToast("Tempo limite de conexao excedido. Verifique sua internet.");
                    } else {
                        // Registration over UDP got no answer: retry once over TCP
                        SipAccountConfig config = mgr.sipConfig;
                        // Setting registering before switching means a timeout during the TCP
                        // attempt shows the toast instead of retrying again. A new 15-second
                        // timeout is armed for the TCP registration.
                        if (config != null && !mgr.registering) {
                            mgr.registering = true;
                            try {
                                mgr.screen.log("android.linphone.registration.tcp_fallback UDP sem resposta; tentando TCP automaticamente.");
                                mgr.registerAccount(config, TransportType.Tcp);
                                mgr.screen.onRegistering();
                                mgr.cancelPendingTask();
                                DelayedCallTask task = new DelayedCallTask(mgr, 0);
                                mgr.mainHandler.postDelayed(task, 15000L);
                                mgr.pendingTask = task;
                            } catch (Throwable throwable) {
                                // A failure while switching transport is reported to the user with
                                // the exception's message.
                                mgr.screen.showToast("Falha ao alternar para TCP: " + throwable.getMessage());
                            }
                        }
                    }
                }
                break;
            case 1:
                // The action runs only while the mic is marked muted, and the flag is cleared
                // first, so a second run does not restart again.
                if (mgr.micMuted) {
                    mgr.micMuted = false;
                    mgr.restartSession();
                }
                break;

            case 3:
            case 2:

                try {
                    // Errors while ending calls are ignored.
                    mgr.terminateCalls();
                } catch (Throwable th) {
                }
                break;
            case 4:
                mgr.openDoor(true);
                break;

            default:

                mgr.screen.log("android.linphone.call.timeout_40s");
                mgr.restartSession();
                break;
            case 5:
                mgr.restoreIce();
                break;
        }
    }
}
