// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

/**
 * Credentials as handed to the factory; only kept, never used.
 */
public class AuthInfo {
    final String username;
    final String userid;
    final String password;
    final String ha1;
    final String realm;
    final String domain;
    final String algorithm;

    AuthInfo(String username, String userid, String password, String ha1, String realm, String domain, String algorithm) {
        this.username = username;
        this.userid = userid;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
        this.algorithm = algorithm;
    }
}
