/*
 * Holds one ICE server entry in immutable fields: server is a string, and the credentials are kept
 * as plain objects.
 */
package model;

/** The TURN/STUN server chosen for the NAT policy: host[:port] and its credentials. */
public final class ChosenIceServer {
    public final String server;
    public final Object username;
    public final Object password;

    public ChosenIceServer(String server, Object username, Object password) {
        this.server = server;
        this.username = username;
        this.password = password;
    }
}
