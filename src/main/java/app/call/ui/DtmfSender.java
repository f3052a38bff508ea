/*
 * Sends one DTMF digit on the manager's current active call when run, typically from a posted
 * handler message.
 */
package app.call.ui;

import org.linphone.core.Call;

public final class DtmfSender implements Runnable {

    public final SipDoorManager manager;
    public final char digit;

    public DtmfSender(SipDoorManager manager, char digit) {
        this.manager = manager;
        this.digit = digit;
    }

    @Override
    public final void run() {
        SipDoorManager sipDoorManager;
        char tone;

        sipDoorManager = this.manager;
        tone = this.digit;
        // The sent log line is written even when no call is active. Any failure from sendDtmf is
        // caught and logged with its message instead.
        try {
            Call activeCall = sipDoorManager.activeCall;

            if (activeCall != null) {
                activeCall.sendDtmf(tone);
            }
            sipDoorManager.screen.log("android.linphone.dtmf." + tone + ".sent");
        } catch (Throwable th) {
            sipDoorManager.screen.log("android.linphone.dtmf." + tone + ".failed " + th.getMessage());
        }
    }
}
