/*
 * Shuts down a linphone Core held by a SipDoorManager once a scheduled delay has passed.
 */
package com.cloudwebrtc.webrtc.audio;

import app.call.ui.SipDoorManager;

import org.linphone.core.Core;

/**
 * Posted 1.5 s after disconnect: stops the core and drops it from the manager, unless the manager
 * took up another core meanwhile. getOrCreateCore cancels it when the core is used again.
 */
public final class AudioTimeoutTask implements Runnable {
    public final int kind;
    public final SipDoorManager manager;
    public final Core core;

    public AudioTimeoutTask(int kind, SipDoorManager manager, Core core) {
        this.kind = kind;
        this.manager = manager;
        this.core = core;
    }

    @Override
    public final void run() {
        // The reference comparison means a task created for a core that is no longer manager.core
        // leaves the current core running. The kind field is not read.
        if (core != null && manager.core == core) {
            core.stop();
            manager.core = null;
        }
    }
}
