/*
 * Forwards every CallScreen callback of the shared door manager to one of two screens. Both fields
 * are final, so target returns the same screen for the whole life of an instance; binding a
 * different screen takes a new instance.
 */
package sip;

import app.call.ui.CallScreen;

/**
 * The CallScreen that the shared SipDoorManager reports through: each callback goes to the bound
 * screen, or to the fallback (the call notification handler) while no screen is bound. The int
 * and boolean that callers pass select nothing here.
 */
public final class SipLogger implements CallScreen {
    public final CallScreen screen;
    public final CallScreen fallback;

    public SipLogger(CallScreen screen, CallScreen fallback, int flags, boolean verbose) {
        this.screen = screen;
        this.fallback = fallback;
    }

    public final CallScreen target() {
        // The bound screen wins whenever it is set. The fallback receives calls only while screen
        // is null.
        return screen != null ? screen : fallback;
    }

    @Override
    public final void setCallerName(String name) {
        target().setCallerName(name);
    }

    @Override
    public final void setVideoEnabled(boolean enabled) {
        target().setVideoEnabled(enabled);
    }

    @Override
    public final void onRegistered() {
        target().onRegistered();
    }

    @Override
    public final void onRegistering() {
        target().onRegistering();
    }

    @Override
    public final void onCallProgress() {
        target().onCallProgress();
    }

    @Override
    public final void log(String text) {
        // Log text follows the same routing as the UI callbacks.
        target().log(text);
    }

    @Override
    public final void showToast(String text) {
        target().showToast(text);
    }

    @Override
    public final void showCallError(String message) {
        target().showCallError(message);
    }

    @Override
    public final void resetCallUi() {
        target().resetCallUi();
    }
}
