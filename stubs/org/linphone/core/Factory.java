// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static Factory instance;

    private boolean debugMode;
    private String logTag;

    private Factory() {
    }

    public static synchronized Factory instance() {
        if (instance == null) {
            instance = new Factory();
        }
        return instance;
    }

    public void setDebugMode(boolean enabled, String tag) {
        this.debugMode = enabled;
        this.logTag = tag;
    }

    /**
     * All three arguments are ignored in this stub; Linphone reads its config files and uses the
     * context.
     */
    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core();
    }

    public AuthInfo createAuthInfo(String username, String userid, String password, String ha1, String realm, String domain, String algorithm) {
        return new AuthInfo(username, userid, password, ha1, realm, domain, algorithm);
    }

    // Returns null when the text is not a valid sip: address.
    public Address createAddress(String address) {
        return Address.parse(address);
    }
}
