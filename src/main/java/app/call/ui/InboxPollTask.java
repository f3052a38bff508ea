/*
 * Runnable that InboxManager.start posts to the poll thread. Each run polls once using the stored
 * application context, logs any failure and then reposts itself on pollHandler.
 */
package app.call.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/** Polls the inbox and reschedules itself every three minutes. */
public final class InboxPollTask implements Runnable {
    @Override
    public void run() {
        Context c = InboxManager.appContext;
        // Returning here skips the repost, so a null context ends the poll chain.
        if (c == null) return;

        // Catching Throwable keeps one failed poll from stopping the reschedule below.
        try {
            InboxManager.pollInbox(c);
        } catch (Throwable e) {
            Log.w("AcmeInbox", "inbox poll failed", e);
        }

        Handler h = InboxManager.pollHandler;
        if (h != null) h.postDelayed(this, InboxManager.POLL_INTERVAL_MS);
    }
}
