/*
 * Bridges SIP call handling and a Dart UI through named method and event channels.
 * configureChannels points the shared SipDoorManager, kept in AppUtils.doorManager and outliving
 * any one activity, at a SipLogger built around this activity. The incoming, active, failed and
 * ended callbacks each store a snapshot in AppUtils.callState and send an event. Intents with
 * answer or reject actions drive the manager directly, and an open-inbox extra sets a flag in
 * InboxManager. Error, activation, end, answer and reject all stop the ringtone and cancel
 * notification 1000. Lifecycle callbacks keep InboxManager's foreground state and the manager's
 * screen tied only to a live activity.
 */
package br.com.torrilia.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.os.Build;

import androidx.lifecycle.Lifecycle;

import base.BaseActivity;

import app.call.ui.ActivityCallback;
import app.call.ui.CallScreen;
import app.call.ui.InboxManager;
import app.call.ui.SipDoorManager;
import app.call.ui.SipEventDispatch;
import app.call.ui.SipMethodHandler;
import app.call.ui.VideoViewFactory;
import app.call.ui.WindowFlags;

import channel.ResultReply;

import collections.MapBuilder;

import app.bridge.EventChannel;

import java.util.Map;
import java.util.Objects;

import app.pigeon.CallNotificationHandler;

import sip.SipLogger;

import text.StringUtils;

import tuple.Pair;

import util.AppUtils;

public final class MainActivity extends BaseActivity implements CallScreen {

    public static final int NO_REQUEST = 0;

    /**
     * Channel names bound in configureChannels: commands and permissions each get a
     * SipMethodHandler, and events go out on the events channel.
     */
    public final String commandsChannel = "br.com.torrilia.app/sip_commands";
    public final String eventsChannel = "br.com.torrilia.app/sip_events";
    public final String permissionsChannel = "br.com.torrilia.app/permissions";

    /**
     * Events channel, null until configureChannels runs; sendEvent and setVideoEnabled drop events
     * while it is null.
     */
    public EventChannel callHandle;
    public SipDoorManager callController;
    /**
     * Reply waiting for a permission request; onRequestPermissionsResult answers it once for
     * request code 9201 and then clears it.
     */
    public ResultReply pendingPermissionResult;

    /**
     * Only bit value 2 of mask is read; other bits have no effect. Example: mask 6 gives 6 & 2 =
     * 2, so the name becomes null; mask 4 gives 4 & 2 = 0, so it is kept. The dispatch is posted
     * to the UI thread and always carries false as its flag.
     */
    public static void sendEvent(MainActivity activity, String type, String displayName, int mask) {
        // Bit 2 of the mask drops the display name.
        if ((mask & 2) != 0) {
            displayName = null;
        }
        if (activity.callHandle == null) {
            return;
        }
        activity.runOnUiThread(new SipEventDispatch(activity, type, displayName, false));
    }

    /**
     * Builds the snapshot kept in AppUtils.callState; for example, ("failed", "timeout", false)
     * gives type failed, displayName timeout and answeredBySystem false. displayName may be null.
     */
    public static Map buildCallState(String type, String displayName, boolean answeredBySystem) {
        return MapBuilder.mapOf(
                new Pair("type", type),
                new Pair("displayName", displayName),
                new Pair("answeredBySystem", Boolean.valueOf(answeredBySystem))
        );
    }

    /**
     * Stops and clears the ringtone, swallowing any exception from stop so cleanup continues. It
     * then cancels notification 1000, records a failed snapshot with the message and sends it;
     * mask 4 keeps the message.
     */
    @Override
    public final void showCallError(String message) {
        try {
            Ringtone ringtone = AppUtils.ringtone;
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Throwable th) {
        }
        AppUtils.ringtone = null;
        getSystemService(NotificationManager.class).cancel(1000);
        try {
            Ringtone ringtone2 = AppUtils.ringtone;
            if (ringtone2 != null) {
                ringtone2.stop();
            }
        } catch (Throwable th2) {
        }
        AppUtils.ringtone = null;
        AppUtils.callState = buildCallState("failed", message, false);
        sendEvent(this, "failed", message, 4);
    }

    /**
     * Mask 6 nulls the display name, which is already null here.
     */
    @Override
    public final void onRegistered() {
        sendEvent(this, "registered", null, 6);
    }

    @Override
    public final void log(String message) {
        sendEvent(this, "debug", message, 4);
    }

    @Override
    public final void onRegistering() {
        sendEvent(this, "registering", null, 6);
    }

    /**
     * Only sends a registrationLost event carrying the message; nothing else is done here.
     */
    @Override
    public final void showToast(String message) {
        sendEvent(this, "registrationLost", message, 4);
    }

    /**
     * Wires the activity when the host creates it: the shared SipDoorManager, created or reused,
     * reports through this screen; Dart's calls reach SipMethodHandler; events go out on the events
     * channel; video views come from VideoViewFactory; then the launch intent is handled.
     */
    @Override
    public final void configureChannels() {
        Context appContext = getApplicationContext();
        // The logger wraps this activity with a CallNotificationHandler on the application
        // context; requireNonNull fails fast if that context is null.
        SipLogger logger = new SipLogger(this, new CallNotificationHandler(3, Objects.requireNonNull(appContext)), 29, false);
        SipDoorManager manager = AppUtils.doorManager;
        // An existing manager in the static field is reused, and only its screen is switched to
        // this activity's logger; otherwise a new one is created and stored.
        if (manager != null) {
            manager.screen = logger;
        } else {
            manager = AppUtils.doorManager = new SipDoorManager(appContext, logger);
        }
        AppUtils.activeInbox = this;
        callController = manager;
        channel(commandsChannel).setMethodCallHandler(new SipMethodHandler(this, 1));
        channel(permissionsChannel).setMethodCallHandler(new SipMethodHandler(this, 0));
        callHandle = channel(eventsChannel);
        viewFactories.put("br.com.torrilia.app/sip_video", new VideoViewFactory(manager));
        // These WindowFlags calls run only on API 27 (O_MR1) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WindowFlags.showWhenLockedMain(this);
            WindowFlags.turnScreenOnMain(this);
        }
        // The launch intent may carry an answer or reject action or an open-inbox extra.
        handleIntent(getIntent());
    }

    @Override
    public final void onDestroy() {
        AppUtils.activeInbox = null;
        // The static manager outlives this activity, so its screen becomes a notification handler
        // on the application context, leaving it no reference to the destroyed activity.
        SipDoorManager callController = AppUtils.doorManager;
        if (callController != null) {
            callController.screen = new CallNotificationHandler(3, Objects.requireNonNull(getApplicationContext()));
        }
        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        // getClass() throws NullPointerException for a null intent before any state changes.
        intent.getClass();
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public final void onPause() {
        // Clearing the callback drops the reference to this activity while it is in the
        // background; onResume sets both values again.
        InboxManager.inForeground = false;
        InboxManager.foregroundCallback = null;
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissions.getClass();
        grantResults.getClass();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 9201 answers the pending reply, with the current permissionStatus map.
        // Clearing the field afterwards keeps it from being answered twice.
        if (requestCode == 9201) {
            ResultReply resultReply = this.pendingPermissionResult;
            if (resultReply != null) {
                resultReply.success(permissionStatus());
            }
            this.pendingPermissionResult = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        InboxManager.inForeground = true;
        InboxManager.foregroundCallback = new ActivityCallback(this);
    }

    @Override
    public final void setCallerName(String callerName) {
        // Null or empty names fall back to the default label. That label is also stored in
        // AppUtils.callerName for the later active and ended snapshots.
        if (StringUtils.isNullOrEmpty(callerName)) {
            callerName = "Video da portaria";
        }
        AppUtils.callerName = callerName;
        AppUtils.callState = buildCallState("incoming", callerName, false);
        Lifecycle.State state = lifecycle.state;
        Lifecycle.State atLeast = Lifecycle.State.RESUMED;
        state.getClass();
        // At least RESUMED means the activity is in the foreground, so only a debug event is sent;
        // otherwise an incoming notification is posted. The incoming event below is sent in both
        // cases.
        if (state.compareTo(atLeast) >= 0) {
            sendEvent(this, "debug", "android.incoming.app_in_foreground", 4);
        } else {
            Context context = getApplicationContext();
            context.getClass();
            AppUtils.showIncomingNotification(context, callerName);
        }
        sendEvent(this, "incoming", callerName, 4);
    }

    @Override
    public final void setVideoEnabled(boolean videoEnabled) {
        // Same ringtone and notification cleanup as the other call-ending paths.
        try {
            Ringtone ringtone = AppUtils.ringtone;
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Throwable th) {
        }
        AppUtils.ringtone = null;
        getSystemService(NotificationManager.class).cancel(1000);
        try {
            Ringtone ringtone2 = AppUtils.ringtone;
            if (ringtone2 != null) {
                ringtone2.stop();
            }
        } catch (Throwable th2) {
        }
        AppUtils.ringtone = null;
        // Falls back to the default label when no incoming name was recorded.
        String str = AppUtils.callerName;
        if (str == null) {
            str = "Video da portaria";
        }
        String value = str;
        // videoEnabled fills the answeredBySystem slot of the snapshot and the flag of the
        // dispatch. sendEvent is bypassed here because it always passes false.
        AppUtils.callState = buildCallState("active", value, videoEnabled);
        if (this.callHandle != null) {
            runOnUiThread(new SipEventDispatch(this, "active", value, videoEnabled));
        }
    }

    @Override
    public final void resetCallUi() {
        try {
            Ringtone ringtone = AppUtils.ringtone;
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Throwable th) {
        }
        AppUtils.ringtone = null;
        getSystemService(NotificationManager.class).cancel(1000);
        try {
            Ringtone ringtone2 = AppUtils.ringtone;
            if (ringtone2 != null) {
                ringtone2.stop();
            }
        } catch (Throwable th2) {
        }
        AppUtils.ringtone = null;
        // callerName may be null. Mask 4 keeps whatever value it has.
        String str = AppUtils.callerName;
        // Example: after setCallerName("Gate"), the snapshot has type ended and displayName Gate.
        AppUtils.callState = buildCallState("ended", str, false);
        sendEvent(this, "ended", str, 4);
    }

    public final void handleIntent(Intent intent) {
        // The extra is removed so that handling the same intent again does not set the pending
        // flag a second time.
        if (intent != null && intent.getBooleanExtra("br.com.torrilia.app.OPEN_INBOX", false)) {
            intent.removeExtra("br.com.torrilia.app.OPEN_INBOX");
            InboxManager.openInboxPending = true;
            sendEvent(this, "debug", "inbox.open", 4);
        }
        // A null intent, or one without an action, stops here after the inbox check.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            Object displayName;
            // The hash only preselects a case; equals confirms the action string, and any other
            // action returns without effect.
            switch (action.hashCode()) {
                case 2011790541:
                    if (action.equals("br.com.torrilia.app.ACTION_ANSWER")) {
                        Context context = getApplicationContext();
                        context.getClass();
                        // Stops the ringtone and cancels notification 1000 before the call is
                        // answered.
                        try {
                            Ringtone ringtone = AppUtils.ringtone;
                            if (ringtone != null) {
                                ringtone.stop();
                            }
                        } catch (Throwable th) {
                        }
                        AppUtils.ringtone = null;
                        context.getSystemService(NotificationManager.class).cancel(1000);
                        try {
                            Ringtone ringtone2 = AppUtils.ringtone;
                            if (ringtone2 != null) {
                                ringtone2.stop();
                            }
                        } catch (Throwable th2) {
                        }
                        AppUtils.ringtone = null;
                        Object previousState = AppUtils.callState;
                        Context controllerContext = getApplicationContext();
                        controllerContext.getClass();
                        // Reuses the static manager and points its screen at a new logger for this
                        // activity, or creates and stores one; both ways make this activity the
                        // active inbox.
                        SipDoorManager callController = AppUtils.doorManager;
                        if (callController != null) {
                            AppUtils.activeInbox = this;
                            callController.screen = new SipLogger(this, new CallNotificationHandler(3, Objects.requireNonNull(controllerContext.getApplicationContext())), 29, false);
                        } else {
                            Context appContext = controllerContext.getApplicationContext();
                            SipLogger logger = new SipLogger(this, new CallNotificationHandler(3, Objects.requireNonNull(appContext)), 29, false);
                            callController = AppUtils.doorManager = new SipDoorManager(appContext, logger);
                            AppUtils.activeInbox = this;
                        }
                        // Answers first, then records an active snapshot with answeredBySystem
                        // true. A previous snapshot with displayName Gate keeps Gate; no previous
                        // snapshot, or no name in it, gives the default label. Only a debug event
                        // is sent, not an active one.
                        callController.answerCall();
                        Pair[] pairs = new Pair[3];
                        pairs[0] = new Pair("type", "active");
                        pairs[1] = new Pair("displayName", (previousState == null || (displayName = ((Map) previousState).get("displayName")) == null) ? "Video da portaria" : displayName);
                        pairs[2] = new Pair("answeredBySystem", Boolean.TRUE);
                        AppUtils.callState = MapBuilder.mapOf(pairs);
                        sendEvent(this, "debug", "android.intent.answer_received_direct", 4);
                        return;
                    }
                    return;
                case -1805078354:
                    if (action.equals("br.com.torrilia.app.ACTION_REJECT")) {
                        Context context = getApplicationContext();
                        context.getClass();
                        try {
                            Ringtone ringtone3 = AppUtils.ringtone;
                            if (ringtone3 != null) {
                                ringtone3.stop();
                            }
                        } catch (Throwable th3) {
                        }
                        AppUtils.ringtone = null;
                        context.getSystemService(NotificationManager.class).cancel(1000);
                        try {
                            Ringtone ringtone4 = AppUtils.ringtone;
                            if (ringtone4 != null) {
                                ringtone4.stop();
                            }
                        } catch (Throwable th4) {
                        }
                        AppUtils.ringtone = null;
                        // Same manager setup as the answer branch, but restartSession runs instead
                        // of answerCall and AppUtils.callState is left unchanged.
                        Context controllerContext = getApplicationContext();
                        controllerContext.getClass();
                        SipDoorManager callController2 = AppUtils.doorManager;
                        if (callController2 != null) {
                            AppUtils.activeInbox = this;
                            callController2.screen = new SipLogger(this, new CallNotificationHandler(3, Objects.requireNonNull(controllerContext.getApplicationContext())), 29, false);
                        } else {
                            Context appContext = controllerContext.getApplicationContext();
                            SipLogger logger = new SipLogger(this, new CallNotificationHandler(3, Objects.requireNonNull(appContext)), 29, false);
                            callController2 = AppUtils.doorManager = new SipDoorManager(appContext, logger);
                            AppUtils.activeInbox = this;
                        }
                        callController2.restartSession();
                        sendEvent(this, "debug", "android.intent.reject_received", 4);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    public final Map permissionStatus() {
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when granted; any other result,
        // including a denial, is reported as notDetermined. Notifications count as granted below
        // API 33, and bluetooth below API 31, since those runtime permissions do not exist there.
        return MapBuilder.mapOf(new Pair("microphone", checkSelfPermission("android.permission.RECORD_AUDIO") == 0 ? "granted" : "notDetermined"), new Pair("camera", checkSelfPermission("android.permission.CAMERA") == 0 ? "granted" : "notDetermined"), new Pair("notifications", (Build.VERSION.SDK_INT < 33 || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == 0) ? "granted" : "notDetermined"), new Pair("bluetooth", Build.VERSION.SDK_INT < 31 || checkSelfPermission("android.permission.BLUETOOTH_CONNECT") == 0 ? "granted" : "notDetermined"));
    }

    @Override
    public final void onCallProgress() {
        // Sends ringing with the fixed name Portaria; mask 4 keeps it.
        sendEvent(this, "ringing", "Portaria", 4);
    }
}
