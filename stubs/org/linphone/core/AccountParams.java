// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

public class AccountParams {
    private Address identityAddress;
    private Address serverAddress;
    private String contactParameters;
    // Read by the core to decide whether adding the account starts a registration.
    boolean registerEnabled;

    AccountParams() {
    }

    public void setIdentityAddress(Address address) {
        this.identityAddress = address;
    }

    public Address getIdentityAddress() {
        return identityAddress;
    }

    public void setServerAddress(Address address) {
        this.serverAddress = address;
    }

    public Address getServerAddress() {
        return serverAddress;
    }

    public void setRegisterEnabled(boolean enabled) {
        this.registerEnabled = enabled;
    }

    public void setContactParameters(String parameters) {
        this.contactParameters = parameters;
    }
}
