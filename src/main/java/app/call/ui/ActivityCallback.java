/*
 * Callable that posts an ActivityRunnable built with the code 6 and the held MainActivity to that
 * activity's UI thread, then returns Unit.INSTANCE so Kotlin callers get a value.
 */
package app.call.ui;

import android.app.Activity;

import kotlin.Unit;
import java.util.concurrent.Callable;
import app.tasks.ActivityRunnable;

import br.com.torrilia.app.MainActivity;

public final class ActivityCallback implements Callable {
    public final MainActivity activity;

    public ActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object call() {
        Activity activity = this.activity;
        activity.runOnUiThread(new ActivityRunnable(6, activity));
        return Unit.INSTANCE;
    }
}
