/*
 * Immutable holder for SIP account settings, with value equality, a matching hash and a toString
 * that hides the password.
 */
package app.call.ui;

import java.util.List;

/**
 * Settings of a SIP account.
 */
public final class SipAccountConfig {
    public final String extension;
    public final String password;
    public final String host;
    public final int port;
    public final String transport;
    public final String doorExtension;
    /**
     * A raw List, so equality and hashing depend on the element types' own equals and hashCode.
     */
    public final List iceServers;
    /**
     * The only field allowed to be null. equals and hashCode call methods directly on every other
     * object field, so a null there throws NullPointerException.
     */
    public final String contactQ;

    public SipAccountConfig(String extension, String password, String host, int port,
                  String transport, String doorExtension, List iceServers,
                  String contactQ) {
        this.extension = extension;
        this.password = password;
        this.host = host;
        this.port = port;
        this.transport = transport;
        this.doorExtension = doorExtension;
        this.iceServers = iceServers;
        this.contactQ = contactQ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern binding in instanceof needs Java 16 or later. Subclasses cannot occur
        // because the class is final.
        if (!(o instanceof SipAccountConfig other)) return false;
        return extension.equals(other.extension)
                && password.equals(other.password)
                && host.equals(other.host)
                && port == other.port
                && transport.equals(other.transport)
                && doorExtension.equals(other.doorExtension)
                && iceServers.equals(other.iceServers)
                && java.util.Objects.equals(contactQ, other.contactQ);
    }

    @Override
    public int hashCode() {
        // Combines the same eight fields that equals compares, multiplying by 31 at each step, so
        // equal configs always hash alike.
        int result = extension.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + host.hashCode();
        result = 31 * result + Integer.hashCode(port);
        result = 31 * result + transport.hashCode();
        result = 31 * result + doorExtension.hashCode();
        result = 31 * result + iceServers.hashCode();
        result = 31 * result + (contactQ != null ? contactQ.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The password is printed as *** so configs can be logged without exposing it, while every
        // other field appears as is.
        return "SipAccountConfig(extension=" + extension + ", password=***, host=" + host + ", port=" + port + ", transport=" + transport + ", doorExtension=" + doorExtension + ", iceServers=" + iceServers + ", contactQ=" + contactQ + ")";
    }
}
