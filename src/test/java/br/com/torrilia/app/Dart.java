/*
 * Plays the Dart end of the app's method channels in tests. A Dart instance is handed to a
 * channel's send as the reply sink and records success values and a not-implemented flag. The
 * static helpers use it to send a call and read back the first value, and they walk the calls
 * recorded on activity.callHandle to list what the app pushed to Dart. They also advance
 * Robolectric's main looper and clear static fields on AppUtils and InboxManager, which each test
 * does first in setUp.
 */
package br.com.torrilia.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.call.ui.InboxManager;

import channel.MethodCall;
import channel.ResultReply;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import util.AppUtils;

/** The Dart side of the channels for tests, and the shared state reset between tests. */
public final class Dart implements ResultReply {
    /**
     * Holds every success value in arrival order. call reads only index 0, so any later reply to
     * the same call is kept but ignored.
     */
    public final List<Object> results = new ArrayList<>();
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        results.add(result);
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
    }

    /** Sends a call on the channel and returns the reply's value (null when none came). */
    public static Object call(MainActivity activity, String channel, String method, Object args) {
        Dart reply = new Dart();
        activity.channel(channel).send(new MethodCall(method, args), reply);
        // The list is empty both when the handler answered notImplemented and when it has not
        // answered yet, such as a pending permission request, so null covers both cases.
        return reply.results.isEmpty() ? null : reply.results.get(0);
    }

    public static Object command(MainActivity activity, String method, Object args) {
        return call(activity, activity.commandsChannel, method, args);
    }

    /** The "sipEvent" maps the app sent on the events channel, oldest first. */
    public static List<Map> events(MainActivity activity) {
        List<Map> events = new ArrayList<>();
        // Each call recorded on callHandle is treated as an event, so the cast assumes its
        // arguments are a Map.
        for (MethodCall call : activity.callHandle.invoked) {
            events.add((Map) call.arguments);
        }
        return events;
    }

    public static List<String> eventTypes(MainActivity activity) {
        List<String> types = new ArrayList<>();
        for (Map event : events(activity)) {
            types.add((String) event.get("type"));
        }
        return types;
    }

    /** The debug texts sent as events ("debug" events carry them as displayName). */
    public static List<String> debug(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        for (Map event : events(activity)) {
            if ("debug".equals(event.get("type"))) {
                texts.add((String) event.get("displayName"));
            }
        }
        return texts;
    }

    public static void idle(long millis) {
        // Runs the main-looper tasks that fall due within millis of fake time and moves the clock
        // forward. With 0 it only drains tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Clears the static state that one test would leave to the next. */
    public static void reset() {
        AppUtils.ringtone = null;
        AppUtils.doorManager = null;
        AppUtils.activeInbox = null;
        AppUtils.callState = null;
        AppUtils.callerName = null;
        AppUtils.endReason = null;
        AppUtils.currentCall = null;
        InboxManager.openInboxPending = false;
        InboxManager.inForeground = false;
        InboxManager.foregroundCallback = null;
        // The poll thread is quit before its reference is dropped, otherwise it would stay alive
        // after the field is cleared.
        if (InboxManager.pollThread != null) {
            InboxManager.pollThread.quit();
        }
        InboxManager.pollThread = null;
        InboxManager.pollHandler = null;
        InboxManager.appContext = null;
    }
}
