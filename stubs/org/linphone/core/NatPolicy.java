// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

public class NatPolicy {
    private boolean iceEnabled;
    private boolean stunEnabled;
    private boolean turnEnabled;
    private String stunServer;
    private String stunServerUsername;

    NatPolicy() {
    }

    public void setIceEnabled(boolean enabled) {
        this.iceEnabled = enabled;
    }

    public boolean isIceEnabled() {
        return iceEnabled;
    }

    public void setStunEnabled(boolean enabled) {
        this.stunEnabled = enabled;
    }

    public void setTurnEnabled(boolean enabled) {
        this.turnEnabled = enabled;
    }

    public void setStunServer(String server) {
        this.stunServer = server;
    }

    public void setStunServerUsername(String username) {
        this.stunServerUsername = username;
    }
}
