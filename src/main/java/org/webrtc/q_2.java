package org.webrtc;

public final class q_2 {

    /** Throws IllegalStateException with the message. */
    public static void j(String message) {
        throw new IllegalStateException(message);
    }
}
