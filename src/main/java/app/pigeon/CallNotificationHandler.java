/*
 * Serves several roles from one class: kind picks the behaviour, and context holds a different
 * object for each kind. As a Stream it forwards collection through an IndexedCollector. Holding a
 * StateStream, it reads the call state and advances it by compare-and-set. Holding
 * SharedPreferences, it builds a SipAccountConfig. Holding a Context, it acts as the CallScreen,
 * stopping the ringtone and managing call notifications through static fields of util.AppUtils.
 * Each method casts context to the type it needs, so calling a method on an instance built for
 * another kind fails with ClassCastException.
 */
package app.pigeon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;

import br.com.torrilia.app.MainActivity;

import core.UnhandledCallStateException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import callstate.CallState;
import callstate.CallStatus;
import callstate.ConnectedCall;
import callstate.EndedCall;
import callstate.PendingCall;
import app.notify.NotificationBuilder;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import stream.StateStream;
import stream.Stream;
import stream.StreamCollector;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import symbols.NullMarker;
import app.call.ui.CallScreen;
import app.call.ui.IceServerInfo;
import app.call.ui.SipAccountConfig;

public final class CallNotificationHandler implements Stream, CallScreen {
    /**
     * Variant tag. collect maps kind 0 to IndexedCollector tag 0 and every other kind to tag 1.
     * The int constructor seeds context for kinds 8 and 10.
     */
    public final int kind;
    /**
     * Per-kind payload (Stream, StateStream, SharedPreferences, Context or AtomicInteger), cast by
     * each method to the type that method needs.
     */
    public Object context;

    public CallNotificationHandler(int i) {
        this.kind = i;
        // Kind 8 starts a counter at 0 and kind 10 starts the call state at CallStatus.INITIAL.
        // Any other kind leaves context null.
        switch (i) {
            case 8:
                this.context = new AtomicInteger(0);
                return;
            case 10:
                this.context = new StateStream(CallStatus.INITIAL);
                return;
            default:
                return;
        }
    }

    /**
     * Wraps the downstream collector so each upstream value passes through an IndexedCollector.
     * The suspend marker is returned untouched so the caller suspends, and a finished result is
     * normalised to Unit.
     */
    @Override
    public final Object collect(StreamCollector streamCollector, Continuation continuation) {
        Object collect;
        Object obj = this.context;
        switch (this.kind) {
            case 0:
                collect = ((Stream) obj).collect(new IndexedCollector(streamCollector, 0), continuation);
                break;
            default:
                collect = ((Stream) obj).collect(new IndexedCollector(streamCollector, 1), continuation);
                break;
        }
        return collect == CoroutineSingletons.COROUTINE_SUSPENDED ? collect : Unit.INSTANCE;
    }

    public final CallState currentState() {
        StateStream stateStream = (StateStream) this.context;
        // The slot stores a null state as NullMarker.NULL, so that marker is turned back into null
        // here.
        Object value = StateStream.STATE.get(stateStream);
        return (CallState) (value == NullMarker.NULL ? null : value);
    }

    /**
     * Returns null when no extension is stored or it is blank. Otherwise the password defaults to
     * empty and door defaults to 1000. The returned config carries the fixed server
     * sipproxy.example, port 443 and transport tls.
     */
    public final SipAccountConfig loadConfig() {
        SharedPreferences preferences = (SharedPreferences) this.context;
        String extension = preferences.getString("extension", null);
        if (extension == null) {
            return null;
        }
        if (text.StringUtils.isBlank(extension)) {
            return null;
        }
        String storedPassword = preferences.getString("password", "");
        String password = storedPassword == null ? "" : storedPassword;
        preferences.getString("host", "");
        preferences.getInt("port", 5060);
        preferences.getString("transport", "udp");
        String storedDoor = preferences.getString("door", "1000");
        String door = storedDoor == null ? "1000" : storedDoor;
        String iceServersJson = preferences.getString("ice_servers", null);
        List iceServers = java.util.Collections.emptyList();
        // ice_servers is a JSON array. Each object needs a non-empty urls array to become an
        // IceServerInfo, and username and credential are kept only when present and not JSON null.
        // Example: [{"urls":["stun:a"]},{"username":"u"}] yields one server with urls [stun:a] and
        // no credentials, and the second entry is skipped. Any parse error leaves the list empty,
        // because the list is assigned only after the loop completes.
        if (iceServersJson != null && !text.StringUtils.isBlank(iceServersJson)) {
            try {
                JSONArray array = new JSONArray(iceServersJson);
                IntRange range = kotlin.ranges.RangesKt.until(0, array.length());
                ArrayList parsed = new ArrayList<>();
                Iterator iterator = range.iterator();
                while (((IntIterator) iterator).hasNext()) {
                    // optJSONObject returns null for entries that are not objects, and such
                    // entries are skipped below.
                    JSONObject object = array.optJSONObject(((IntIterator) iterator).nextInt());
                    IceServerInfo iceServer;
                    if (object != null) {
                        JSONArray urlsArray = object.optJSONArray("urls");
                        List urls;
                        if (urlsArray != null) {
                            IntRange urlRange = kotlin.ranges.RangesKt.until(0, urlsArray.length());
                            ArrayList urlList = new ArrayList<>();
                            urls = urlList;
                            Iterator urlIterator = urlRange.iterator();
                            while (((IntIterator) urlIterator).hasNext()) {
                                String url = urlsArray.optString(((IntIterator) urlIterator).nextInt(), null);
                                // A null from optString is dropped rather than added to the url
                                // list.
                                if (url != null) {
                                    urlList.add(url);
                                }
                            }
                        } else {
                            // With no urls array, the still-empty default list is reused, so the
                            // isEmpty check below drops this server.
                            urls = iceServers;
                        }
                        if (!urls.isEmpty()) {
                            iceServer = new IceServerInfo(urls,
                                    object.has("username") && !object.isNull("username") ? object.optString("username")
                                    : null,
                                    object.has("credential") && !object.isNull("credential")
                                    ? object.optString("credential") : null);
                        } else {
                            iceServer = null;
                        }
                    } else {
                        iceServer = null;
                    }
                    if (iceServer != null) {
                        parsed.add(iceServer);
                    }
                }
                iceServers = parsed;
            } catch (Throwable ignored) {
            }
        }
        String storedContact = preferences.getString("contact_q", null);
        // A blank contact_q counts as unset and becomes null.
        String contact = storedContact != null && !text.StringUtils.isBlank(storedContact) ? storedContact : null;
        return new SipAccountConfig(extension, password, "sipproxy.example", 443, "tls", door, iceServers, contact);
    }

    // Moves the state forward only: a pending call is replaced by one of higher rank, an ended call is kept.
    public final void updateState(CallState newState) {
        StateStream stateStream = (StateStream) this.context;
        Object expected;
        Object replacement;
        // Compare-and-set loop: it reads the slot, computes the successor, and retries if another
        // writer changed the slot between the read and the write.
        do {
            expected = StateStream.STATE.get(stateStream);
            replacement = NullMarker.NULL;
            if (expected == replacement) {
                expected = null;
            }
            CallState current = (CallState) expected;
            // INITIAL and any ConnectedCall are replaced by newState unconditionally, and a state
            // of any other unhandled type throws UnhandledCallStateException. Example: a
            // PendingCall of rank 1 given newState of rank 2 becomes newState, but given rank 1 it
            // stays.
            if (current instanceof ConnectedCall ? false : !java.util.Objects.equals(current, CallStatus.INITIAL)) {
                if (!(current instanceof PendingCall)) {
                    if (!(current instanceof EndedCall)) {
                        throw new UnhandledCallStateException();
                    }
                } else if (newState.rank > current.rank) {
                    current = newState;
                }
            } else {
                current = newState;
            }
            // Null is mapped back to NullMarker.NULL so that expected matches what the slot
            // actually holds.
            if (expected == null) {
                expected = replacement;
            }
            if (current != null) {
                replacement = current;
            }
        } while (!stateStream.compareAndSet(expected, replacement));
    }

    @Override
    public final void log(String message) {
    }

    @Override
    public final void onCallProgress() {
    }

    @Override
    public final void onRegistered() {
    }

    @Override
    public final void onRegistering() {
    }

    /**
     * Stops and clears the shared ringtone, cancels notification 1000, then repeats the
     * stop-and-clear, swallowing errors from each stop. When no call is current and the end reason
     * is answered_elsewhere, it posts notice 1001 that opens MainActivity and auto-cancels. The
     * notice uses a silent channel, created on first use, and any failure while posting it is
     * swallowed.
     */
    @Override
    public final void resetCallUi() {
        Context context = (Context) this.context;
        try {
            Ringtone ringtone = util.AppUtils.ringtone;
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Throwable unused) {
        }
        util.AppUtils.ringtone = null;
        context.getSystemService(NotificationManager.class).cancel(1000);
        try {
            Ringtone ringtone2 = util.AppUtils.ringtone;
            if (ringtone2 != null) {
                ringtone2.stop();
            }
        } catch (Throwable unused2) {
        }
        util.AppUtils.ringtone = null;
        if (util.AppUtils.currentCall == null && java.util.Objects.equals(util.AppUtils.endReason, "answered_elsewhere")) {
            Context context2 = (Context) this.context;
            try {
                NotificationManager notificationManager = context2.getSystemService(NotificationManager.class);
                if (notificationManager.getNotificationChannel("torrilia_call_notices") == null) {
                    NotificationChannel notificationChannel = new NotificationChannel("torrilia_call_notices", "Avisos de chamada", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                Intent intent = new Intent(context2, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NotificationBuilder notificationBuilder = new NotificationBuilder(context2, "torrilia_call_notices");
                notificationBuilder.notification.icon = android.R.drawable.sym_call_missed;
                notificationBuilder.contentTitle = NotificationBuilder.limitLength("Chamada atendida");
                notificationBuilder.contentText = NotificationBuilder.limitLength("Alguém da sua casa já atendeu a chamada.");
                notificationBuilder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                // Android requires a mutability flag on PendingIntents, hence FLAG_IMMUTABLE.
                // FLAG_UPDATE_CURRENT refreshes an existing intent with request code 5.
                PendingIntent activity = PendingIntent.getActivity(context2, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                activity.getClass();
                notificationBuilder.contentIntent = activity;
                Notification build = notificationBuilder.build();
                build.getClass();
                notificationManager.notify(1001, build);
            } catch (Throwable unused3) {
            }
        }
    }

    /**
     * A blank name falls back to a fixed label. The name is published in util.AppUtils.callState
     * as an incoming call not answered by the system, then passed to the incoming-call
     * notification.
     */
    @Override
    public final void setCallerName(String str) {
        if (text.StringUtils.isBlank(str)) {
            str = "Video da portaria";
        }
        util.AppUtils.callState = collections.MapBuilder.mapOf(new tuple.Pair[]{new tuple.Pair("type", "incoming"), new tuple.Pair("displayName", str), new tuple.Pair("answeredBySystem", Boolean.FALSE)});
        util.AppUtils.showIncomingNotification((Context) this.context, str);
    }

    /**
     * Stops and clears the shared ringtone and cancels notification 1000, the same steps that open
     * resetCallUi.
     */
    @Override
    public final void setVideoEnabled(boolean answeredBySystem) {
        Context context = (Context) this.context;
        try {
            Ringtone ringtone = util.AppUtils.ringtone;
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Throwable unused) {
        }
        util.AppUtils.ringtone = null;
        context.getSystemService(NotificationManager.class).cancel(1000);
        try {
            Ringtone ringtone2 = util.AppUtils.ringtone;
            if (ringtone2 != null) {
                ringtone2.stop();
            }
        } catch (Throwable unused2) {
        }
        util.AppUtils.ringtone = null;
    }

    /**
     * Performs the same ringtone stop and notification 1000 cancel as setVideoEnabled.
     */
    @Override
    public final void showCallError(String error) {
        Context context = (Context) this.context;
        try {
            Ringtone ringtone = util.AppUtils.ringtone;
            if (ringtone != null) {
                ringtone.stop();
            }
        } catch (Throwable unused) {
        }
        util.AppUtils.ringtone = null;
        context.getSystemService(NotificationManager.class).cancel(1000);
        try {
            Ringtone ringtone2 = util.AppUtils.ringtone;
            if (ringtone2 != null) {
                ringtone2.stop();
            }
        } catch (Throwable unused2) {
        }
        util.AppUtils.ringtone = null;
    }

    @Override
    public final void showToast(String message) {
    }

    /**
     * Stores obj as context unchanged. The caller must pass the type that this kind's methods cast
     * to.
     */
    public CallNotificationHandler(int i, Object obj) {
        this.kind = i;
        this.context = obj;
    }

    /**
     * Kind 4: context becomes the torrilia_sip_config preferences of the application context,
     * opened in mode 0 (private), which loadConfig reads.
     */
    public CallNotificationHandler(Context context) {
        this.kind = 4;
        Context applicationContext = context.getApplicationContext();
        this.context = applicationContext.getSharedPreferences("torrilia_sip_config", 0);
    }
}
