// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

/**
 * A parsed sip: address, e.g. "sip:user@domain", "sip:host:5060;transport=tcp" or
 * "\"Name\" <sip:user@domain:5060>".
 */
public class Address {
    private final String displayName;
    private final String username;
    private final String domain;
    private final int port;
    private TransportType transport;

    Address(String displayName, String username, String domain, int port, TransportType transport) {
        this.displayName = displayName;
        this.username = username;
        this.domain = domain;
        this.port = port;
        this.transport = transport;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUsername() {
        return username;
    }

    public String getDomain() {
        return domain;
    }

    // 0 when the address has no port.
    public int getPort() {
        return port;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    /**
     * Returns null for anything that is not a sip: address with a valid host and optional port.
     */
    static Address parse(String text) {
        if (text == null) {
            return null;
        }
        String rest = text.trim();
        String displayName = null;
        int open = rest.indexOf('<');
        if (open >= 0) {
            if (!rest.endsWith(">")) {
                return null;
            }
            String name = rest.substring(0, open).trim();
            rest = rest.substring(open + 1, rest.length() - 1).trim();
            if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
                name = name.substring(1, name.length() - 1);
            } else if (name.indexOf('"') >= 0) {
                return null;
            }
            if (!name.isEmpty()) {
                displayName = name;
            }
        }
        // Only sip: passes in this stub, so a sips: address gives null; Linphone's parser also
        // accepts sips: addresses.
        if (!rest.regionMatches(true, 0, "sip:", 0, 4)) {
            return null;
        }
        rest = rest.substring(4);

        TransportType transport = null;
        int semicolon = rest.indexOf(';');
        if (semicolon >= 0) {
            for (String param : rest.substring(semicolon + 1).split(";")) {
                int equals = param.indexOf('=');
                if (equals > 0 && param.substring(0, equals).trim().equalsIgnoreCase("transport")) {
                    transport = parseTransport(param.substring(equals + 1).trim());
                }
            }
            rest = rest.substring(0, semicolon);
        }

        String username = null;
        int at = rest.indexOf('@');
        if (at >= 0) {
            String user = rest.substring(0, at);
            int colon = user.indexOf(':');
            if (colon >= 0) {
                user = user.substring(0, colon);
            }
            if (!user.matches("[^\\s<>\"@]+")) {
                return null;
            }
            username = user;
            rest = rest.substring(at + 1);
        }

        String host;
        String portText = null;
        if (rest.startsWith("[")) {
            int close = rest.indexOf(']');
            if (close < 0) {
                return null;
            }
            host = rest.substring(0, close + 1);
            String after = rest.substring(close + 1);
            if (!after.isEmpty()) {
                if (!after.startsWith(":")) {
                    return null;
                }
                portText = after.substring(1);
            }
            if (!host.matches("\\[[0-9A-Fa-f:.]+\\]")) {
                return null;
            }
        } else {
            int colon = rest.indexOf(':');
            host = colon >= 0 ? rest.substring(0, colon) : rest;
            if (colon >= 0) {
                portText = rest.substring(colon + 1);
            }
            if (!host.matches("[A-Za-z0-9._-]+")) {
                return null;
            }
        }

        int port = 0;
        if (portText != null) {
            if (!portText.matches("[0-9]{1,5}")) {
                return null;
            }
            port = Integer.parseInt(portText);
            if (port < 1 || port > 65535) {
                return null;
            }
        }
        return new Address(displayName, username, host, port, transport);
    }

    private static TransportType parseTransport(String name) {
        for (TransportType type : TransportType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
