package model;

/** The TURN/STUN server chosen for the NAT policy: host[:port] and its credentials. */
public final class InboxItem {
    public final String server;
    public final Object username;
    public final Object password;

    public InboxItem(String server, Object username, Object password) {
        this.server = server;
        this.username = username;
        this.password = password;
    }
}
