/*
 * Static helpers that let the main and incoming-call activities show over the lock screen and turn
 * the display on, one flag per method.
 */
package app.call.ui;

import br.com.torrilia.app.CallIncomingActivity;
import br.com.torrilia.app.MainActivity;

public abstract class WindowFlags {

    public static void showWhenLockedMain(MainActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOnMain(MainActivity activity) {
        activity.setTurnScreenOn(true);
    }

    public static void showWhenLockedCall(CallIncomingActivity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void turnScreenOnCall(CallIncomingActivity activity) {
        activity.setTurnScreenOn(true);
    }
}
