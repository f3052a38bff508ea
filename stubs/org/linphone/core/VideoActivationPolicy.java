// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

public class VideoActivationPolicy {
    private boolean automaticallyAccept;
    private boolean automaticallyInitiate;

    VideoActivationPolicy() {
    }

    public void setAutomaticallyAccept(boolean enabled) {
        this.automaticallyAccept = enabled;
    }

    public void setAutomaticallyInitiate(boolean enabled) {
        this.automaticallyInitiate = enabled;
    }
}
