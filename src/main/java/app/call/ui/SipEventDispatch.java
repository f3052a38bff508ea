/*
 * Runnable that sends a "sipEvent" method call over the activity's callHandle, carrying the state
 * built by MainActivity.buildCallState from the extension, host and secure flag.
 */
package app.call.ui;

import app.bridge.EventChannel;

import br.com.torrilia.app.MainActivity;

public final class SipEventDispatch implements Runnable {
    public final MainActivity activity;
    public final String extension;
    public final String host;
    public final boolean secure;

    public SipEventDispatch(MainActivity activity, String extension, String host, boolean secure) {
        this.activity = activity;
        this.extension = extension;
        this.host = host;
        this.secure = secure;
    }

    @Override
    public final void run() {
        EventChannel eventChannel = this.activity.callHandle;
        if (eventChannel != null) {
            eventChannel.invokeMethod("sipEvent", MainActivity.buildCallState(this.extension, this.host, this.secure), null);
        } else {
            // If callHandle was never set, this throws Kotlin's uninitialized-property exception
            // naming "eventsChannel". The throw null that follows is never reached.
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("eventsChannel");
            throw null;
        }
    }
}
