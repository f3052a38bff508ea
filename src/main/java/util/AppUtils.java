/*
 * Keeps process-wide static state for the call feature, including the shared door manager, the
 * playing ringtone and the last call's details. It also builds the incoming-call notification. The
 * static fields carry no synchronisation. showIncomingNotification ends by calling
 * startLocalRinging, which replaces any ringtone already held in the ringtone field.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;

import app.call.ui.CallScreen;
import app.call.ui.SipAccountConfig;
import app.call.ui.SipDoorManager;

import br.com.torrilia.app.CallIncomingActivity;
import br.com.torrilia.app.TorriliaCallActionReceiver;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.linphone.core.Call;

/**
 * State shared by the activity, the service and the receivers, and the helpers they share.
 */
public final class AppUtils {

    /**
     * Holds the one ringtone that is playing, so a later call can stop it before starting another.
     */
    public static Ringtone ringtone;
    public static SipDoorManager doorManager;
    /** The screen bound to the shared manager: MainActivity, the inbox manager or none. */
    public static CallScreen activeInbox;
    /** The last call state; consumePendingCall hands it to Dart once. */
    public static Map callState;
    public static String callerName;
    /** Why the last call ended, e.g. "answered_elsewhere"; null for a plain end. */
    public static String endReason;
    public static Call currentCall;

    public static Set setOf(String[] values) {
        // Duplicates collapse and the array order is kept.
        return new LinkedHashSet<>(Arrays.asList(values));
    }

    public static List listOf(String value) {
        // Returns an immutable one-element list.
        return Collections.singletonList(value);
    }

    public static List toUrlList(Object url) {
        return Collections.singletonList(url);
    }

    public static SipAccountConfig copyConfig(SipAccountConfig c) {
        // Passes every field of c to a new instance. A field added to SipAccountConfig is not
        // carried over unless it is added to this call.
        return new SipAccountConfig(c.extension, c.password, c.host, c.port, c.transport, c.doorExtension, c.iceServers, c.contactQ);
    }

    /** Plays the default ringtone, replacing one that already plays. */
    public static void startLocalRinging(Context context) {
        Ringtone previous = ringtone;
        if (previous != null) {
            // Stopping first keeps two ringtones from playing at once when a second call arrives.
            previous.stop();
        }
        // getRingtone can return null. Then nothing plays and ringtone stays null, which the next
        // call handles.
        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * Posts notification 1000 for an incoming call, full screen over the lock screen, with the
     * Recusar and Atender actions, and rings. Every path that cancels 1000 stops the ringtone.
     */
    public static void showIncomingNotification(Context context, String name) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel is created only once. Its sound is turned off so the ringing comes from
        // startLocalRinging and not from the channel.
        if (manager.getNotificationChannel("torrilia_incoming_call") == null) {
            NotificationChannel channel = new NotificationChannel("torrilia_incoming_call", "Chamadas da portaria", NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        Intent screen = new Intent(context, CallIncomingActivity.class);
        screen.putExtra("extra_name", name);
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP removes
        // the activities above an existing call screen in its task.
        screen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // UPDATE_CURRENT with the fixed request code 1000 replaces the extras of an earlier
        // intent, so the screen shows the latest caller name. IMMUTABLE is required for
        // PendingIntents on recent Android versions.
        PendingIntent screenIntent = PendingIntent.getActivity(context, 1000, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The same intent serves as the tap action and as the full-screen intent, so the call
        // screen can open over the lock screen when the system allows it.
        Notification notification = new Notification.Builder(context, "torrilia_incoming_call")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(name)
                .setContentText("Chamada da portaria")
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setContentIntent(screenIntent)
                .setFullScreenIntent(screenIntent, true)
                .addAction(new Notification.Action.Builder(null, "Recusar", actionIntent(context, "br.com.torrilia.app.ACTION_REJECT", 1)).build())
                .addAction(new Notification.Action.Builder(null, "Atender", actionIntent(context, "br.com.torrilia.app.ACTION_ANSWER", 2)).build())
                .build();
        manager.notify(1000, notification);
        startLocalRinging(context);
    }

    static PendingIntent actionIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(context, TorriliaCallActionReceiver.class).setAction(action);
        // Each action has its own action string and request code, so the reject and answer
        // broadcasts remain separate PendingIntents.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
