/*
 * Drives complete call scenarios against the main activity under Robolectric: incoming calls,
 * answer and hangup, timeouts, calls answered elsewhere, door opening and in-call controls. Every
 * test starts with a configured and registered account. It then feeds calls into the fake linphone
 * Core and advances time with Dart.idle, checking the events, debug logs and notifications the app
 * produces.
 */
package br.com.torrilia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.net.Uri;

import app.call.ui.SipDoorManager;
import app.call.ui.VideoPlatformView;
import app.call.ui.VideoViewFactory;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    /**
     * A SIP From value with display name Portaria and user 1000, used as the usual door caller.
     */
    private static final String PORTARIA = "\"Portaria\" <sip:1000@voip.example>";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SipDoorManager manager;
    private Core core;

    @Before
    public void setUp() {
        // The order matters: reset the helper, launch the activity, configure and connect, and
        // only then have the registrar answer Ok.
        Dart.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Dart.command(activity, "configure", Map.of("extension", "201", "password", "pw", "doorExtension", "1010"));
        Dart.command(activity, "connect", null);
        manager = activity.callController;
        manager.sipAccount.registrarAnswers(RegistrationState.Ok, "Registration successful");
        // Keeps the core that exists after connect; the tests feed calls into this same instance.
        core = manager.core;
    }

    private Map last() {
        List<Map> events = Dart.events(activity);
        // Returns the newest event sent to Dart. It throws IndexOutOfBoundsException when there
        // are no events.
        return events.get(events.size() - 1);
    }

    private Map event(String type) {
        List<Map> events = Dart.events(activity);
        // Walks backwards so the newest event of that type is returned, or null when none matches.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (type.equals(events.get(i).get("type"))) {
                return events.get(i);
            }
        }
        return null;
    }

    private Object name(String type) {
        // Throws NullPointerException when no event of that type was sent.
        return event(type).get("displayName");
    }

    private long count(String prefix) {
        // Counts debug lines that start with prefix, so a test can compare counts before and after
        // a step.
        return Dart.debug(activity).stream().filter(t -> t.startsWith(prefix)).count();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    private Call answered() {
        // Most tests need an active call first, so this receives one from the door caller and
        // answers it through the Dart command.
        Call call = core.receiveCall(PORTARIA);
        Dart.command(activity, "answer", null);
        return call;
    }

    /** Incoming call: the caller's name (or the default label) in front; notification and ringtone behind. */
    @Test
    public void incomingCallNamesOrNotifies() {
        // With the activity in front, the caller's display name is reported and notification 1000
        // is not posted.
        core.receiveCall(PORTARIA).remoteHangsUp(null);
        assertEquals("Portaria", name("incoming"));
        assertTrue(Dart.debug(activity).contains("android.incoming.app_in_foreground"));
        assertNull(notifications().getNotification(1000));
        // Without a display name, the user part 2000 becomes the name.
        core.receiveCall("sip:2000@voip.example").remoteHangsUp(null);
        assertEquals("2000", name("incoming"));
        // A blank display name, a bare address with user 1000 and another named caller all fall
        // back to the default label.
        for (String from : new String[] {"\" \" <sip:2000@voip.example>", "sip:1000@voip.example", "\"ACME\" <sip:3@voip.example>"}) {
            core.receiveCall(from).remoteHangsUp(null);
            assertEquals(from, "Video da portaria", name("incoming"));
        }
        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // Registers media info for the default ringtone URI. Without it, Robolectric's MediaPlayer
        // shadow rejects that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, ringtone), new ShadowMediaPlayer.MediaInfo());
        // Pausing puts the app in the background. An incoming call must then post notification
        // 1000 with its two actions and start ringing.
        controller.pause();
        core.receiveCall(PORTARIA);
        assertEquals("incoming", last().get("type"));
        Notification notification = notifications().getNotification(1000);
        assertEquals(2, notification.actions.length);
        assertNotNull(AppUtils.ringtone);
    }

    /** Answer: active event and state, the state checks re-route audio; hangup: ended, handed once. */
    @Test
    public void answerThenHangup() {
        Call call = answered();
        // Answering brings the call to StreamsRunning and sends the active event that
        // buildCallState describes.
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertEquals(MainActivity.buildCallState("active", "Portaria", true), event("active"));
        assertEquals("active", AppUtils.callState.get("type"));
        // Counts the audio routings before the delayed check, so the check's own routing shows up
        // as exactly one more.
        long routes = count("android.linphone.media route out=Speaker in=Microphone");
        // 350 ms lets the delayed check run: it logs StreamsRunning and routes audio again.
        Dart.idle(350);
        assertTrue(Dart.debug(activity).contains("android.linphone.call_check StreamsRunning"));
        assertEquals(routes + 1, count("android.linphone.media route out=Speaker in=Microphone"));
        Dart.command(activity, "hangup", null);
        // Hangup takes the call straight to Released and reports ended to Dart.
        assertEquals(Call.State.Released, call.getState());
        assertEquals("ended", last().get("type"));
        // After another 1300 ms the check count is still one, so no check logged anything for the
        // ended call.
        Dart.idle(1300);
        assertEquals(1, count("android.linphone.call_check"));
        // consumePendingCall hands the stored state over once. The second request finds nothing
        // and returns null.
        assertEquals("ended", ((Map) Dart.command(activity, "consumePendingCall", null)).get("type"));
        assertNull(Dart.command(activity, "consumePendingCall", null));
    }

    /** The 40 s call timeout restarts the session; a far-end hang-up within 2.5 s counts as answered elsewhere. */
    @Test
    public void callTimeoutAndQuickRemoteEnd() {
        Call call = answered();
        // Advancing 40000 ms fires the call timeout, which logs timeout_40s, releases the call and
        // sends ended.
        Dart.idle(40000);
        assertTrue(Dart.debug(activity).contains("android.linphone.call.timeout_40s"));
        assertEquals(Call.State.Released, call.getState());
        assertEquals("ended", last().get("type"));
        // A timeout is a plain end, so no end reason is recorded.
        assertNull(AppUtils.endReason);
        // 1250 ms stays below the 1.5 s after which AudioTimeoutTask stops a disconnected core.
        Dart.idle(1250);
        // A hang-up with status Success right after answering is still recorded as
        // answered_elsewhere.
        answered().remoteHangsUp(Call.Status.Success);
        assertEquals("answered_elsewhere", AppUtils.endReason);
    }

    /** Answered elsewhere ends the call (notice 1001 when no screen is bound); a failing call reports failed. */
    @Test
    public void answeredElsewhereAndFailure() {
        // While the activity is bound, answered elsewhere ends the call and records the reason
        // without posting notice 1001.
        core.receiveCall(PORTARIA).remoteHangsUp(Call.Status.AcceptedElsewhere);
        assertEquals("ended", last().get("type"));
        assertEquals("answered_elsewhere", AppUtils.endReason);
        assertNull(notifications().getNotification(1001));
        // A failing answered call sends a failed event whose displayName carries the failure text.
        answered().fails("Servico indisponivel");
        assertEquals("Servico indisponivel", name("failed"));
        // Destroying the activity leaves no screen bound, so the next call is handled through
        // notifications.
        controller.pause().stop().destroy();
        Call call = core.receiveCall(PORTARIA);
        assertNotNull(notifications().getNotification(1000));
        call.remoteHangsUp(Call.Status.AcceptedElsewhere);
        // Answered elsewhere in the background cancels notification 1000 and posts notice 1001
        // with the title Chamada atendida.
        assertNull(notifications().getNotification(1000));
        assertEquals("Chamada atendida", notifications().getNotification(1001).extras.getString(Notification.EXTRA_TITLE));
    }

    /** callPortaria rings the door; openDoor on the live call sends 512 at once and digit by digit; a second tap cools down. */
    @Test
    public void doorCallAndOpenDoorOnLiveCall() {
        Dart.command(activity, "callPortaria", null);
        // callPortaria places one outgoing call to the configured door extension 1010 and reports
        // ringing with the door label.
        Call call = core.getCalls()[0];
        assertEquals(Call.Dir.Outgoing, call.getDir());
        assertEquals("1010", call.getRemoteAddress().getUsername());
        assertEquals(MainActivity.buildCallState("ringing", "Portaria", false), last());
        Dart.command(activity, "openDoor", null);
        // The first openDoor sends 512 at once. 440 ms later, the digit-by-digit send has added
        // 512 again.
        assertEquals("512", call.getSentDtmfs());
        Dart.idle(440);
        assertEquals("512512", call.getSentDtmfs());
        // A second tap within the cooldown is skipped and logged, and no more DTMF is sent.
        Dart.command(activity, "openDoor", null);
        Dart.idle(440);
        assertTrue(Dart.debug(activity).contains("android.linphone.open_door.cooldown_skip"));
        assertEquals("512512", call.getSentDtmfs());
    }

    /** openDoor without a call: muted door call, code 1.5 s after the answer, unmute and restart 4 s later. */
    @Test
    public void openDoorPlacesMutedDoorCall() {
        // A blank doorExtension argument is ignored, so the door call still goes to the configured
        // 1010.
        Dart.command(activity, "openDoor", Map.of("doorExtension", " "));
        Call call = core.getCalls()[0];
        assertEquals("1010", call.getRemoteAddress().getUsername());
        call.remoteAnswers();
        // Once the far end answers, both the core mic and the call's microphone are muted.
        assertFalse(core.isMicEnabled());
        assertTrue(call.isMicrophoneMuted());
        // At 1499 ms after the answer nothing has been sent. At 1940 ms, which is 440 ms past the
        // 1500 ms mark, both 512 sends are done.
        Dart.idle(1499);
        assertEquals("", call.getSentDtmfs());
        Dart.idle(441);
        assertEquals("512512", call.getSentDtmfs());
        assertFalse(core.isMicEnabled());
        // 3560 ms more reaches 5500 ms, 4 s after the code. By then the mic is enabled again, and
        // the call is released and reported ended.
        Dart.idle(3560);
        assertTrue(core.isMicEnabled());
        assertEquals(Call.State.Released, call.getState());
        assertEquals("ended", last().get("type"));
    }

    /** In-call controls: mute, remote video size, keyframe request, and video views attached by role. */
    @Test
    public void inCallControlsAndVideoViews() {
        Call call = answered();
        // Muting changes both the core mic and the call's microphone, and unmuting restores both.
        Dart.command(activity, "muteMicrophone", Map.of("muted", true));
        assertFalse(core.isMicEnabled());
        assertTrue(call.isMicrophoneMuted());
        Dart.command(activity, "muteMicrophone", Map.of("muted", false));
        assertTrue(core.isMicEnabled());
        assertFalse(call.isMicrophoneMuted());
        // No size is known until video arrives. After 640 by 480 video, the command returns that
        // size as a map.
        assertNull(Dart.command(activity, "remoteVideoSize", null));
        call.receiveVideo(640, 480);
        assertEquals(Map.of("width", 640, "height", 480), Dart.command(activity, "remoteVideoSize", null));
        Dart.command(activity, "requestKeyframe", null);
        // The keyframe request is seen only through its debug log line.
        assertTrue(Dart.debug(activity).contains("android.linphone.video.vfu_requested"));
        VideoViewFactory factory = (VideoViewFactory) activity.viewFactories.get("br.com.torrilia.app/sip_video");
        // The preview role attaches its view as the manager's preview, while null arguments give
        // the remote video view.
        VideoPlatformView preview = factory.create(activity, Map.of("role", "preview"));
        VideoPlatformView remote = factory.create(activity, null);
        assertSame(preview.view, manager.previewView);
        assertSame(remote.view, manager.remoteVideoView);
    }
}
