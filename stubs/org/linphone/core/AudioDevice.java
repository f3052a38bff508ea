// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

public class AudioDevice {

    /**
     * Linphone's Type has more values, such as Headset.
     */
    public enum Type {
        Microphone,
        Earpiece,
        Speaker,
        Bluetooth
    }

    private final Type type;

    AudioDevice(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
