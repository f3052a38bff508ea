// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

/**
 * Listener with no-op callbacks; subclasses override the ones they need.
 */
public class CoreListenerStub {

    /**
     * Only two of Linphone's many callbacks exist here.
     */
    public void onAccountRegistrationStateChanged(Core core, Account account, RegistrationState state, String message) {
    }

    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}
