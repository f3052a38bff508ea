// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

public class Account {
    private final Core core;
    private final AccountParams params;
    private RegistrationState state = RegistrationState.None;

    Account(Core core, AccountParams params) {
        this.core = core;
        this.params = params;
    }

    public AccountParams getParams() {
        return params;
    }

    public RegistrationState getState() {
        return state;
    }

    /**
     * Driving member: what the registrar answered. Sets the state and tells the core's listeners.
     */
    public void registrarAnswers(RegistrationState state, String message) {
        changeState(state, message);
    }

    void changeState(RegistrationState state, String message) {
        this.state = state;
        core.notifyRegistration(this, state, message);
    }
}
