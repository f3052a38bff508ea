/*
 * Carries a small piece of work, chosen by kind, to run on an activity's UI thread.
 */
package app.tasks;

import android.app.Activity;

import br.com.torrilia.app.MainActivity;

/**
 * Work posted to the activity's UI thread. Kind 6 tells Dart that new inbox items came while the
 * app was in front.
 */
public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final Activity activity;

    public ActivityRunnable(int kind, Activity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Any kind other than 6 makes run do nothing.
        if (kind == 6) {
            MainActivity.sendEvent((MainActivity) activity, "debug", "inbox.updated", 4);
        }
    }
}
