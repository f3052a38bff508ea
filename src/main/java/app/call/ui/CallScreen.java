/*
 * Callbacks through which the SIP manager and its listeners update the call UI, logs and user
 * messages.
 */
package app.call.ui;

public interface CallScreen {
    void setCallerName(String name);

    void setVideoEnabled(boolean enabled);

    void onRegistered();

    void onRegistering();

    void onCallProgress();

    void log(String text);

    void showToast(String text);

    void showCallError(String message);

    void resetCallUi();
}
