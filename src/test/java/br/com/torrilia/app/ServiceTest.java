/*
 * Robolectric tests for the app's Android side: the boot receiver, the foreground service, the
 * incoming-call notification, the notification action receiver, the full-screen call screen and
 * MainActivity's intent handling. Most call tests start from ringing(), which saves the SIP
 * config, starts the service and has the service's core receive a call. Later steps then read what
 * the service left in AppUtils statics (doorManager, callState, ringtone, activeInbox). Shadows
 * expose the notifications, alarms, started services and broadcasts for checking.
 */
package br.com.torrilia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.ViewGroup;

import app.call.ui.InboxManager;
import app.call.ui.SipDoorManager;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import sip.SipLogger;
import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    /**
     * Actions carried by the notification buttons, the call screen and MainActivity; the saved
     * intents are compared against these exact strings.
     */
    static final String ANSWER = "br.com.torrilia.app.ACTION_ANSWER";
    static final String REJECT = "br.com.torrilia.app.ACTION_REJECT";

    Application app;
    NotificationManager nm;

    @Before
    public void setUp() {
        Dart.reset();
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        // Robolectric's media player only plays a data source it has info for, so the default
        // ringtone URI is registered with a 1000 ms duration and no preparation delay; the
        // ringtone started by an incoming call depends on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every test runs with the keyguard locked, the case in which the call notification is
        // checked for a full-screen intent.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
    }

    /**
     * The account the service reads when it starts: extension 2001 becomes the identity's username
     * and door 1000 matches the caller used by ringing(). Mode 0 is MODE_PRIVATE, and apply()
     * updates the in-memory values at once, before the service reads them.
     */
    private void saveConfig() {
        app.getSharedPreferences("torrilia_sip_config", 0).edit().putString("extension", "2001")
                .putString("password", "pw").putString("door", "1000").apply();
    }

    /**
     * Creates the service and delivers one start command with flags 0 and start id 1; a later test
     * sends a second command with start id 2.
     */
    private ServiceController<TorriliaSipForegroundService> startService() {
        return Robolectric.buildService(TorriliaSipForegroundService.class).create().startCommand(0, 1);
    }

    /**
     * The assertions read the newest alarm at index 0: after onTaskRemoved the restart alarm is
     * found there, ahead of the heartbeat.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /**
     * Saved account, running service and a call received by the service's core, left ringing; the
     * quoted display name is what callState and the full-screen intent carry.
     */
    private Call ringing() {
        saveConfig();
        startService();
        return AppUtils.doorManager.core.receiveCall("\"Bloco B\" <sip:1000@voip.example>");
    }

    /** BootReceiver: boot and package replacement start the service, other actions don't. */
    @Test
    public void bootReceiverStartsServiceOnBootAndReplace() {
        BootReceiver receiver = new BootReceiver();
        for (String action : new String[] {"android.intent.action.BOOT_COMPLETED",
                "android.intent.action.MY_PACKAGE_REPLACED"}) {
            receiver.onReceive(app, new Intent(action));
            // getNextStartedService removes the intent it returns, so each action is checked
            // against its own start and the queue is empty before USER_PRESENT.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(TorriliaSipForegroundService.class.getName(), started.getComponent().getClassName());
        }
        receiver.onReceive(app, new Intent("android.intent.action.USER_PRESENT"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The service's start: foreground notice, shared manager, saved account registered, locks, alarms, inbox. */
    @Test
    public void serviceStartRegistersSavedAccountAndKeepsAlive() {
        // An old channel is created first so the test can see the service delete it and post on
        // torrilia_sip_v2; 3 is IMPORTANCE_DEFAULT.
        nm.createNotificationChannel(new NotificationChannel("torrilia_sip_connection", "old", 3));
        saveConfig();
        ServiceController<TorriliaSipForegroundService> controller = startService();
        TorriliaSipForegroundService service = controller.get();
        // The foreground notice uses id 1001, apart from 1000 used for the incoming call, so the
        // two can be posted and cancelled separately.
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("torrilia_sip_v2", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertNull(nm.getNotificationChannel("torrilia_sip_connection"));
        assertNotNull(nm.getNotificationChannel("torrilia_sip_v2"));
        SipDoorManager manager = AppUtils.doorManager;
        // Nothing is bound at start; answering through the action receiver later binds
        // InboxManager.defaultInstance to both.
        assertNull(AppUtils.activeInbox);
        assertNull(((SipLogger) manager.screen).screen);
        // Progress: the account was sent for registration and nothing here completes it.
        assertEquals(RegistrationState.Progress, manager.sipAccount.getState());
        assertEquals("2001", manager.sipAccount.getParams().getIdentityAddress().getUsername());
        // Kept in locals so they can still be checked after the controller destroys the service.
        PowerManager.WakeLock wakeLock = service.wakeLock;
        WifiManager.WifiLock wifiLock = service.wifiLock;
        assertTrue(wakeLock.isHeld());
        assertTrue(wifiLock.isHeld());
        ScheduledAlarm heartbeat = alarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, heartbeat.getType());
        // The clock has not moved since the start, so this is 540000 ms (9 minutes) after
        // scheduling, as an elapsed-time wakeup firing a broadcast with ACTION_HEARTBEAT.
        assertEquals(SystemClock.elapsedRealtime() + 540_000L, heartbeat.getTriggerAtMs());
        assertEquals("br.com.torrilia.app.ACTION_HEARTBEAT", shadowOf(heartbeat.operation).getSavedIntent().getAction());
        assertNotNull(InboxManager.pollThread);

        // Task removal adds a start of the service itself 1500 ms later and keeps the heartbeat,
        // hence two alarms.
        service.onTaskRemoved(null);
        assertEquals(2, alarms().size());
        ScheduledAlarm restart = alarms().get(0);
        assertEquals(SystemClock.elapsedRealtime() + 1500L, restart.getTriggerAtMs());
        assertTrue(shadowOf(restart.operation).isServiceIntent());
        assertEquals(TorriliaSipForegroundService.class.getName(),
                shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

        controller.destroy();
        assertFalse(wakeLock.isHeld());
        assertFalse(wifiLock.isHeld());
    }

    /** The service's start without a saved config: nothing registers, locks held and renewed by the heartbeat, no restart on task removal. */
    @Test
    public void serviceStartWithoutConfigOnlyKeepsAlive() {
        ServiceController<TorriliaSipForegroundService> controller = startService();
        TorriliaSipForegroundService service = controller.get();
        assertNotNull(AppUtils.doorManager);
        // Without a saved config the manager exists but has no account and no core, so nothing
        // registers.
        assertNull(AppUtils.doorManager.sipAccount);
        assertNull(AppUtils.doorManager.core);
        assertTrue(service.wakeLock.isHeld());
        assertTrue(service.wifiLock.isHeld());
        // Only the heartbeat is scheduled: without a config task removal adds no restart alarm.
        service.onTaskRemoved(null);
        assertEquals(1, alarms().size());
        // Nine minutes reach the heartbeat's trigger time; the second start command, start id 2,
        // stands for that heartbeat, and two minutes later (11 in all) the wake lock must still be
        // held.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(9));
        controller.startCommand(0, 2);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertTrue(service.wakeLock.isHeld());
    }

    /** Incoming call with the app behind: notification 1000 with actions and full-screen intent, ringing; every cancel path clears it. */
    @Test
    public void incomingCallNotificationAndItsCancelPaths() {
        Call call = ringing();
        // The service records the ringing call in callState, taking the name from the quoted part
        // of the caller address.
        assertEquals("incoming", AppUtils.callState.get("type"));
        assertEquals("Bloco B", AppUtils.callState.get("displayName"));
        // The button order is fixed: index 0 rejects and index 1 answers, each a PendingIntent
        // carrying the matching action.
        Notification n = shadowOf(nm).getNotification(1000);
        assertEquals("Recusar", n.actions[0].title.toString());
        assertEquals("Atender", n.actions[1].title.toString());
        assertEquals(REJECT, shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals(ANSWER, shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
        // With the keyguard locked, the full-screen intent opens CallIncomingActivity with the
        // caller name in extra_name.
        Intent screen = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(CallIncomingActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("Bloco B", screen.getStringExtra("extra_name"));
        assertNotNull(AppUtils.ringtone);

        call.remoteHangsUp(null);
        assertNull(shadowOf(nm).getNotification(1000));
        assertNull(AppUtils.ringtone);

        // A caller address without a display name gets the fallback label "Video da portaria".
        call = AppUtils.doorManager.core.receiveCall("sip:1000@voip.example");
        assertEquals("Video da portaria", AppUtils.callState.get("displayName"));
        call.fails("Busy here");
        assertNull(shadowOf(nm).getNotification(1000));
        assertNull(AppUtils.ringtone);

        // A caller other than the door still rings; answering through the manager reaches
        // StreamsRunning and clears both notice and ringtone.
        call = AppUtils.doorManager.core.receiveCall("sip:porteiro@voip.example");
        assertNotNull(shadowOf(nm).getNotification(1000));
        AppUtils.doorManager.answerCall();
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertNull(shadowOf(nm).getNotification(1000));
        assertNull(AppUtils.ringtone);
    }

    /** TorriliaCallActionReceiver: a null action does nothing, answer accepts, binds the inbox and opens the app. */
    @Test
    public void callActionReceiverAnswers() {
        Call call = ringing();
        TorriliaCallActionReceiver receiver = new TorriliaCallActionReceiver();
        // An intent without an action must leave the call ringing and the notification posted.
        receiver.onReceive(app, new Intent());
        assertEquals(Call.State.IncomingReceived, call.getState());
        assertNotNull(shadowOf(nm).getNotification(1000));

        receiver.onReceive(app, new Intent(ANSWER));
        assertNull(shadowOf(nm).getNotification(1000));
        assertNull(AppUtils.ringtone);
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertEquals("active", AppUtils.callState.get("type"));
        assertEquals("Bloco B", AppUtils.callState.get("displayName"));
        assertEquals(Boolean.TRUE, AppUtils.callState.get("answeredBySystem"));
        assertSame(InboxManager.defaultInstance, AppUtils.activeInbox);
        assertSame(InboxManager.defaultInstance, ((SipLogger) AppUtils.doorManager.screen).screen);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** TorriliaCallActionReceiver: reject declines the ringing call and does not open the app. */
    @Test
    public void callActionReceiverRejects() {
        Call call = ringing();
        new TorriliaCallActionReceiver().onReceive(app, new Intent(REJECT));
        assertNull(shadowOf(nm).getNotification(1000));
        assertNull(AppUtils.ringtone);
        assertEquals(Call.State.Released, call.getState());
        assertEquals(Call.Status.Declined, call.getCallLog().getStatus());
        // Rejecting leaves callState at incoming, unlike answering, which sets active.
        assertEquals("incoming", AppUtils.callState.get("type"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** CallIncomingActivity: screen built; Atender opens MainActivity to answer; Recusar and back send the reject broadcast. */
    @Test
    public void incomingCallScreenButtons() {
        Intent launch = new Intent(app, CallIncomingActivity.class).putExtra("extra_name", "Bloco B");
        CallIncomingActivity screen = Robolectric.buildActivity(CallIncomingActivity.class, launch).setup().get();
        // The layout is read by position: the content's first child is the screen root, whose
        // child 0 is the picture and child 2 the button row, Recusar then Atender.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof android.widget.ImageView);
        ViewGroup buttons = (ViewGroup) root.getChildAt(2);
        assertEquals("Recusar", ((android.widget.Button) buttons.getChildAt(0)).getText().toString());
        assertEquals("Atender", ((android.widget.Button) buttons.getChildAt(1)).getText().toString());
        // Answer sends no broadcast: the screen starts MainActivity with ACTION_ANSWER and
        // finishes, leaving the answer to MainActivity.
        buttons.getChildAt(1).performClick();
        Intent answer = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals(ANSWER, answer.getAction());
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        screen = Robolectric.buildActivity(CallIncomingActivity.class, launch).setup().get();
        root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(2)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        Robolectric.buildActivity(CallIncomingActivity.class, launch).setup().get().onBackPressed();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // One broadcast from Recusar and one from back, each limited to this app's package;
        // neither path starts an activity.
        assertEquals(2, sent.size());
        for (Intent intent : sent) {
            assertEquals(REJECT, intent.getAction());
            assertEquals(app.getPackageName(), intent.getPackage());
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** MainActivity's intents: answer on launch, reject on new intent, open-inbox flag consumed once. */
    @Test
    public void mainActivityHandlesAnswerRejectAndOpenInbox() {
        Call call = ringing();
        // Launched with ACTION_ANSWER, MainActivity answers the ringing call during setup, with
        // the same callState as the action receiver's answer.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).setAction(ANSWER)).setup();
        MainActivity activity = controller.get();
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertNull(shadowOf(nm).getNotification(1000));
        assertEquals("active", AppUtils.callState.get("type"));
        assertEquals("Bloco B", AppUtils.callState.get("displayName"));
        assertEquals(Boolean.TRUE, AppUtils.callState.get("answeredBySystem"));
        // Dart.debug for the activity must contain this entry when the answer arrives in the
        // launch intent; a reject by new intent gives reject_received.
        assertTrue(Dart.debug(activity).contains("android.intent.answer_received_direct"));

        controller.newIntent(new Intent(REJECT));
        assertEquals(Call.State.Released, call.getState());
        assertTrue(Dart.debug(activity).contains("android.intent.reject_received"));

        // consumeOpenInbox reports a pending open-inbox request and clears it: false before any
        // request, true after an intent with OPEN_INBOX, then false again.
        assertEquals(Boolean.FALSE, Dart.command(activity, "consumeOpenInbox", null));
        controller.newIntent(new Intent().putExtra("br.com.torrilia.app.OPEN_INBOX", true));
        assertEquals(Boolean.TRUE, Dart.command(activity, "consumeOpenInbox", null));
        assertEquals(Boolean.FALSE, Dart.command(activity, "consumeOpenInbox", null));
    }
}
