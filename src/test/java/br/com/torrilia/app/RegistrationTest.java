/*
 * Drives the SIP side of MainActivity through its commands channel. configure stores the account
 * settings and ICE servers, and connect starts the foreground service and registration. The tests
 * then play registrar answers on the account and advance the main looper to reach the timers.
 * Outcomes are read from the events Dart records (registering, registered, registrationLost and
 * debug texts), from the "torrilia_sip_config" preferences as read by CallNotificationHandler, and
 * from Robolectric's record of started and stopped services and activities. The last tests cover
 * media permission requests, battery and autostart settings on the permissions channel, and local
 * ringing.
 */
package br.com.torrilia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import app.call.ui.IceServerInfo;
import app.call.ui.SipAccountConfig;
import app.call.ui.SipDoorManager;
import app.pigeon.CallNotificationHandler;

import channel.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Account;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private MainActivity activity;
    private Application app;

    @Before
    public void setUp() {
        Dart.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    private Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments alternate key then value. An odd count throws on the missing value, and null
        // values are allowed because HashMap accepts them.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private void configure(Object ice) {
        // configure(null) relies on map to store a null iceServers entry.
        Dart.command(activity, "configure", map("extension", "201", "password", "pw", "iceServers", ice));
    }

    private String last(List<String> list) {
        // Throws on an empty list, so it is only called after at least one matching event.
        return list.get(list.size() - 1);
    }

    /**
     * Collects the reasons of registrationLost events in the order sent. The reason is carried as
     * displayName.
     */
    private List<String> lost() {
        List<String> texts = new ArrayList<>();
        for (Map event : Dart.events(activity)) {
            if ("registrationLost".equals(event.get("type"))) {
                texts.add((String) event.get("displayName"));
            }
        }
        return texts;
    }

    private Dart send(String channel, String method) {
        // Unlike Dart.call, this returns the reply object itself so a test can watch for an answer
        // that arrives later or for the notImplemented flag.
        Dart reply = new Dart();
        activity.channel(channel).send(new MethodCall(method, null), reply);
        return reply;
    }

    /** configure: saved settings, ICE list parsing, best relay choice, and the saved-config reader. */
    @Test
    public void configureSavesSettingsAndPicksRelay() {
        CallNotificationHandler reader = new CallNotificationHandler(app);
        // Nothing is saved yet, so the reader returns null.
        assertNull(reader.loadConfig());
        // The ICE list mixes valid entries with bad ones: a non-string urls value, an empty urls
        // list, a bare string, a number inside a urls list and a non-string username.
        Dart.command(activity, "configure", map("extension", "201", "password", "pw", "host", "h", "port", 5060,
                "transport", "udp", "doorExtension", "1001", "contactQ", "0.5", "iceServers", Arrays.asList(
                        map("urls", "stun:s:3478"),
                        map("urls", Arrays.asList("turn:t:3478?transport=udp", 5, "turns:ts:5349"), "username", "u", "credential", "c"),
                        map("urls", 7, "username", "x"), map("urls", Collections.emptyList()), "junk",
                        map("urls", Arrays.asList("turn:x"), "username", 9))));
        SharedPreferences prefs = app.getSharedPreferences("torrilia_sip_config", 0);
        // The host, port and transport passed in are not what is saved. Here they are replaced by
        // this host, 443 and tls.
        assertEquals("sipproxy.example", prefs.getString("host", null));
        assertEquals(443, prefs.getInt("port", 0));
        assertEquals("tls", prefs.getString("transport", null));
        assertEquals("0.5", prefs.getString("contact_q", null));
        // The three cases show the relay choice: turns beats turn, and turn beats stun. The debug
        // text reports the host:port after the scheme with any query removed, so this case yields
        // ts:5349.
        assertEquals("android.linphone.nat_policy.turn_configured ts:5349", last(Dart.debug(activity)));
        // Parsing keeps only string urls and drops entries that end up with no urls, so the entry
        // with urls 7, the empty list and the bare string disappear. A non-string username becomes
        // null.
        List<IceServerInfo> ice = Arrays.asList(new IceServerInfo(Arrays.asList("stun:s:3478"), null, null),
                new IceServerInfo(Arrays.asList("turn:t:3478?transport=udp", "turns:ts:5349"), "u", "c"),
                new IceServerInfo(Arrays.asList("turn:x"), null, null));
        SipAccountConfig saved = new SipAccountConfig("201", "pw", "sipproxy.example", 443, "tls", "1001", ice, "0.5");
        assertEquals(saved, reader.loadConfig());
        assertEquals(saved, activity.callController.sipConfig);
        // toString must reveal neither the password nor the TURN credential.
        assertFalse(saved.toString().matches(".*(pw|credential=c).*"));

        configure(Arrays.asList(map("urls", Arrays.asList("stun:a:1", "turn:b:2", "turn:c:3"))));
        // Among several plain turn urls, the first one wins.
        assertEquals("android.linphone.nat_policy.turn_configured b:2", last(Dart.debug(activity)));
        configure(Arrays.asList(map("urls", Arrays.asList("http://z", "stun:a:1"))));
        // A non-ICE scheme is ignored, leaving the stun url as the fallback.
        assertEquals("android.linphone.nat_policy.turn_configured a:1", last(Dart.debug(activity)));
        // With no ICE servers, the debug text reports ICE without TURN. A blank contactQ is saved
        // as null, and doorExtension defaults to 1000.
        Dart.command(activity, "configure", map("extension", "201", "contactQ", " "));
        assertEquals("android.linphone.nat_policy.ice_only_no_turn_server", last(Dart.debug(activity)));
        SipAccountConfig bare = reader.loadConfig();
        assertEquals("1000", bare.doorExtension);
        assertTrue(bare.iceServers.isEmpty());
        assertNull(bare.contactQ);
        Dart.command(activity, "configure", map("extension", " "));
        // A blank extension leaves no readable config, so loadConfig returns null.
        assertNull(reader.loadConfig());
    }

    /** connect: service start, registering, registrar answers, repeated states, reuse and missing config. */
    @Test
    public void connectRegistersAndReportsRegistrarAnswers() {
        Dart.command(activity, "connect", null);
        // With no saved config, connect only sets callState's displayName and sends no
        // registrationLost.
        assertEquals("Conta SIP nao configurada.", AppUtils.callState.get("displayName"));
        Dart.command(activity, "configure", map("extension", "201"));
        Dart.command(activity, "connect", null);
        // With an extension but no password, the incomplete-config reason is sent as
        // registrationLost.
        assertEquals(Arrays.asList("Configuracao SIP incompleta."), lost());
        // Discards services started by the earlier attempts so that the next read returns the one
        // this connect starts.
        shadowOf(app).getNextStartedService();
        shadowOf(app).getNextStartedService();
        configure(null);
        Dart.command(activity, "connect", null);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TorriliaSipForegroundService.class.getName(), service.getComponent().getClassName());
        assertTrue(Dart.eventTypes(activity).contains("registering"));
        Account account = activity.callController.sipAccount;
        account.registrarAnswers(RegistrationState.Ok, "Registration successful");
        // A repeated Ok is the same state again, so only one registered event is sent.
        account.registrarAnswers(RegistrationState.Ok, "Registration successful");
        assertEquals(1, Collections.frequency(Dart.eventTypes(activity), "registered"));
        assertEquals(Boolean.TRUE, Dart.command(activity, "isSipRegistered", null));
        // Sixteen seconds passes the 15 s timer, yet the lost list still holds only the earlier
        // reason, so reaching registered stopped the timeout.
        Dart.idle(16000);
        assertEquals(1, lost().size());
        // Connecting again keeps the existing account and sends registered again at once.
        Dart.command(activity, "connect", null);
        assertSame(account, activity.callController.sipAccount);
        assertEquals(2, Collections.frequency(Dart.eventTypes(activity), "registered"));
        account.registrarAnswers(RegistrationState.Failed, "403 Forbidden");
        // The same failure reason twice is reported once. A blank reason falls back to the generic
        // text.
        account.registrarAnswers(RegistrationState.Failed, "403 Forbidden");
        account.registrarAnswers(RegistrationState.Failed, " ");
        assertEquals(Boolean.FALSE, Dart.command(activity, "isSipRegistered", null));
        assertEquals(Arrays.asList("Configuracao SIP incompleta.", "403 Forbidden", "Nao foi possivel registrar o ramal."), lost());
    }

    /** The 15 s registration timeout: toast over TLS, and over UDP too, since startRegistration disables the TCP fallback. */
    @Test
    public void registrationTimeout() {
        configure(null);
        Dart.command(activity, "connect", null);
        // At 14 s nothing has been reported. The timeout fires only when 15 s is reached.
        Dart.idle(14000);
        assertTrue(lost().isEmpty());
        Dart.idle(1000);
        assertEquals(Arrays.asList("Tempo limite de conexao excedido. Verifique sua internet."), lost());

        SipDoorManager manager = activity.callController;
        manager.sipConfig = new SipAccountConfig("201", "pw", "h", 5060, "udp", "1000", Collections.emptyList(), null);
        // Registration is started directly over UDP. The same timeout still fires, and no
        // tcp_fallback debug text is ever sent.
        manager.startRegistration();
        assertTrue(Dart.debug(activity).contains("android.linphone.registration.configure transport=Udp"));
        Dart.idle(15000);
        assertEquals("Tempo limite de conexao excedido. Verifique sua internet.", last(lost()));
        for (String text : Dart.debug(activity)) {
            assertFalse(text.startsWith("android.linphone.registration.tcp_fallback "));
        }
    }

    /** disconnect: clears saved settings, drops the account, stops the service, stops the core 1.5 s later unless reused. */
    @Test
    public void disconnectClearsAndStopsCore() {
        configure(null);
        Dart.command(activity, "connect", null);
        Account account = activity.callController.sipAccount;
        // An inbox token is stored to show that disconnect clears the inbox preferences as well.
        app.getSharedPreferences("torrilia_inbox", 0).edit().putString("accessToken", "t").apply();
        Dart.command(activity, "disconnect", null);
        assertTrue(app.getSharedPreferences("torrilia_sip_config", 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("torrilia_inbox", 0).getAll().isEmpty());
        assertEquals(RegistrationState.Cleared, account.getState());
        assertNull(activity.callController.sipAccount);
        assertEquals("Registro SIP encerrado.", last(lost()));
        assertEquals(TorriliaSipForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The core is stopped 1.5 s after disconnect: it still exists at 1.4 s and is gone at 1.5
        // s.
        Dart.idle(1400);
        assertNotNull(activity.callController.core);
        Dart.idle(100);
        assertNull(activity.callController.core);

        configure(null);
        Core core = activity.callController.core;
        // Configuring again within the 1.5 s delay keeps the same core, so the delayed stop does
        // not discard it even after the delay has passed.
        Dart.command(activity, "disconnect", null);
        Dart.idle(1000);
        configure(null);
        Dart.idle(1000);
        assertSame(core, activity.callController.core);
    }

    /** Media permissions: status map, a pending request answered once by result 9201, a second request answered at once. */
    @Test
    public void mediaPermissions() {
        Map status = (Map) Dart.command(activity, "checkMediaPermissions", null);
        assertEquals("notDetermined", status.get("microphone"));
        assertEquals("notDetermined", status.get("notifications"));
        // The first request gets no answer until the permission result comes in.
        Dart first = send(activity.commandsChannel, "requestMediaPermissions");
        assertTrue(first.results.isEmpty());
        // A second request while one is pending is answered at once with the current status.
        Dart second = send(activity.commandsChannel, "requestMediaPermissions");
        assertEquals(status, second.results.get(0));
        String[] all = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA",
                "android.permission.POST_NOTIFICATIONS", "android.permission.BLUETOOTH_CONNECT"};
        shadowOf(app).grantPermissions(all);
        // A result with any other request code leaves the pending request unanswered.
        activity.onRequestPermissionsResult(1, all, new int[4]);
        assertTrue(first.results.isEmpty());
        activity.onRequestPermissionsResult(9201, all, new int[4]);
        // Only the first 9201 result answers the pending request. The repeat finds nothing left to
        // answer.
        activity.onRequestPermissionsResult(9201, all, new int[4]);
        assertEquals(1, first.results.size());
        Map granted = (Map) first.results.get(0);
        assertEquals(4, Collections.frequency(granted.values(), "granted"));
        // Once everything is granted, a new request replies straight away with the granted map.
        assertEquals(granted, Dart.command(activity, "requestMediaPermissions", null));
    }

    /** Device settings on the permissions channel and the ringing/Xiaomi commands. */
    @Test
    public void deviceSettingsAndRinging() {
        String perms = activity.permissionsChannel;
        assertEquals(Boolean.FALSE, Dart.call(activity, perms, "isBatteryOptimizationIgnored", null));
        Dart.call(activity, perms, "requestBatteryExemption", null);
        // The app is not exempt yet, so requestBatteryExemption opens the system prompt for this
        // package.
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", prompt.getAction());
        assertEquals("package:" + app.getPackageName(), prompt.getDataString());
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertEquals(Boolean.TRUE, Dart.call(activity, perms, "isBatteryOptimizationIgnored", null));
        Dart.call(activity, perms, "requestBatteryExemption", null);
        // The app is already exempt, so no activity is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent details = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", app.getPackageName(), null));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "Details";
        // Registers a settings activity for the app-details intent and makes startActivity require
        // a match. openMiuiAutostart is then seen to start app details.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, info);
        shadowOf(app).checkActivities(true);
        Dart.call(activity, perms, "openMiuiAutostart", null);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // An unknown method on the permissions channel replies notImplemented.
        assertTrue(send(perms, "nope").notImplemented);

        assertEquals(Boolean.FALSE, Dart.command(activity, "isXiaomi", null));
        ShadowBuild.setBrand("POCO");
        // Changing only the build brand makes isXiaomi return true.
        assertEquals(Boolean.TRUE, Dart.command(activity, "isXiaomi", null));
        Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // Robolectric's media player needs media info for the default ringtone URI before it can
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Dart.command(activity, "startLocalRinging", null);
        assertNotNull(AppUtils.ringtone);
        Dart.command(activity, "stopLocalRinging", null);
        // stopLocalRinging clears the shared ringtone field, which Dart.reset also clears between
        // tests.
        assertNull(AppUtils.ringtone);
    }
}
