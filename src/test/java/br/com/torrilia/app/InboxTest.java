/*
 * Tests the inbox poller end to end against a local InboxServer, which serves a JSON file from a
 * temporary folder and is built with the token "secret". Each test clears static state, starts the
 * server on a free port and builds MainActivity. configure sends configureInbox with the server
 * URL, write replaces the served JSON, and poll writes, runs one poll directly and drains the main
 * looper. Results are read from the "torrilia_inbox" preferences and from the notification posted
 * under id 4201.
 */
package br.com.torrilia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import app.call.ui.InboxManager;

import inbox.InboxServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    /**
     * One unread recado with id 1, the backlog that most tests sync first.
     */
    private static final String R1 = recados(1, 1);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sp = app.getSharedPreferences("torrilia_inbox", 0);
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private InboxServer server;
    private Path data;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Dart.reset();
        // The file starts empty and the server reads it, so every test writes it before the first
        // poll.
        data = tmp.newFile("inbox.json").toPath();
        server = new InboxServer(0, "secret", data);
        server.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String recados(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to; i++) {
            // Builds comma-joined recado objects for ids from through to, inclusive, each with
            // visitor name V plus the id and readAt null. For example, recados(1, 2) yields ids 1
            // and 2 with names V1 and V2.
            sb.append(i > from ? "," : "").append("{\"id\":").append(i)
                    .append(",\"visitorName\":\"V").append(i).append("\",\"text\":\"Oi\",\"readAt\":null}");
        }
        return sb.toString();
    }

    private void configure(String token) {
        // The URL is sent with a trailing slash, but apiBaseUrl is later checked without it, so
        // the slash is stripped when the URL is saved.
        Dart.command(activity, "configureInbox",
                Map.of("apiBaseUrl", "http://127.0.0.1:" + server.port() + "/", "accessToken", token));
    }

    private void write(String recados, String announcements, String support) throws Exception {
        Files.writeString(data, "{\"recados\":[" + recados + "],\"announcements\":[" + announcements
                + "],\"support\":[" + support + "]}");
    }

    private void poll(String recados, String announcements, String support) throws Exception {
        write(recados, announcements, support);
        InboxManager.pollInbox(app);
        // idle(0) runs whatever the poll queued on the main looper so that its notification or
        // events can be asserted right away.
        Dart.idle(0);
    }

    private Notification posted() {
        return shadowOf(nm).getNotification(4201);
    }

    private String extra(String key) {
        return String.valueOf(posted().extras.getCharSequence(key));
    }

    /** Job: configureInbox starts polling; the first poll syncs the backlog silently, a later item notifies and its tap opens the inbox once. */
    @Test
    public void configurePollNotifyAndOpenInbox() throws Exception {
        write(R1, "", "");
        configure("secret");
        assertEquals("http://127.0.0.1:" + server.port(), sp.getString("apiBaseUrl", null));
        assertTrue(InboxManager.pollThread.isAlive());
        assertTrue(InboxManager.pollHandler.hasCallbacks(InboxManager.pollTask));
        // The scheduled task is removed so the test can run exactly one poll by hand after pausing
        // the activity.
        InboxManager.pollHandler.removeCallbacks(InboxManager.pollTask);
        controller.pause();
        InboxManager.pollTask.run();
        // Running the task schedules it again, so polling continues after each run.
        assertTrue(InboxManager.pollHandler.hasCallbacks(InboxManager.pollTask));
        // No notification on the first poll: initialized was false, so the backlog is only
        // recorded in seen as r:1.
        assertNull(posted());
        assertTrue(sp.getBoolean("initialized", false));
        assertEquals("r:1", sp.getString("seen", null));

        // Id 2 is missing from seen (r:1), so it notifies alone and the title carries its visitor
        // name.
        poll(R1 + ",{\"id\":2,\"visitorName\":\"Ana\",\"text\":\"Oi, cheguei\",\"readAt\":null}", "", "");
        assertEquals("Recado de Ana", extra(Notification.EXTRA_TITLE));
        assertEquals("Oi, cheguei", extra(Notification.EXTRA_TEXT));
        PendingIntent pi = posted().contentIntent;
        assertTrue(shadowOf(pi).isActivityIntent());
        Intent open = shadowOf(pi).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        activity.onNewIntent(open);
        // The tap intent sets a one-shot flag: the first consumeOpenInbox returns true and clears
        // the flag, so the second returns false.
        assertEquals(Boolean.TRUE, Dart.command(activity, "consumeOpenInbox", null));
        assertEquals(Boolean.FALSE, Dart.command(activity, "consumeOpenInbox", null));
    }

    /** Rules: several items share one counted notification; seen or read items never notify again; support keys include repliedAt, resolved/closed titled as resolved. */
    @Test
    public void groupingSeenReadAndSupportKeys() throws Exception {
        configure("secret");
        controller.pause();
        poll(R1, "", "");
        String read = ",{\"id\":2,\"visitorName\":\"Bia\",\"text\":\"x\",\"readAt\":\"2024-01-01\"}";
        String ann = "{\"id\":5,\"title\":\"Aviso\",\"body\":\"Piscina\",\"readAt\":null}";
        String sup = "{\"id\":7,\"repliedAt\":\"t1\",\"status\":\"resolved\",\"replyMessage\":\"Feito\",\"readAt\":null},"
                + "{\"id\":8,\"repliedAt\":\"t1\",\"status\":\"closed\",\"replyMessage\":\"Ok\",\"readAt\":null}";
        poll(R1 + read, ann, sup);
        // Three items count: announcement 5 and support items 7 and 8. Recado 2 is skipped because
        // readAt is set, and recado 1 is already seen.
        assertEquals("3 novidades no Acme", extra(Notification.EXTRA_TITLE));
        assertEquals("Aviso · Seu chamado foi resolvido · Seu chamado foi resolvido",
                extra(Notification.EXTRA_TEXT));
        nm.cancelAll();
        poll(R1 + read, ann, sup);
        assertNull(posted());
        // Changing item 7's repliedAt to t2 creates the new key s:7:t2. It notifies alone with its
        // replyMessage as text even though its status is now open.
        poll(R1, ann, sup.replace("t1\",\"status\":\"resolved", "t2\",\"status\":\"open"));
        assertEquals("Resposta do suporte Acme", extra(Notification.EXTRA_TITLE));
        assertEquals("Feito", extra(Notification.EXTRA_TEXT));
        // Keys are r:id, a:id and s:id:repliedAt, appended in the order first seen. The read
        // recado 2 never gets a key.
        assertEquals("r:1,a:5,s:7:t1,s:8:t1,s:7:t2", sp.getString("seen", null));
    }

    /** Job: with MainActivity in front new items send "inbox.updated" instead of notifying, and stay seen afterwards. */
    @Test
    public void foregroundSendsInboxUpdated() throws Exception {
        configure("secret");
        poll(R1, "", "");
        // The first poll only syncs the backlog, so no inbox.updated is sent yet.
        assertFalse(Dart.debug(activity).contains("inbox.updated"));
        poll(recados(1, 2), "", "");
        assertNull(posted());
        // Recado 2 arrives while the activity is resumed, so an inbox.updated debug event is sent
        // instead of a notification.
        assertTrue(Dart.debug(activity).contains("inbox.updated"));
        controller.pause();
        poll(recados(1, 2), "", "");
        // Recado 2 was marked seen while the activity was in front, so pausing does not make it
        // notify later.
        assertNull(posted());
    }

    /** Error path: a rejected token (401) drops the stored accessToken, keeps the URL and skips the backlog sync. */
    @Test
    public void rejectedTokenIsDropped() throws Exception {
        configure("wrong");
        assertEquals("wrong", sp.getString("accessToken", null));
        poll(R1, "", "");
        // The 401 removes only the token. The URL stays, and initialized stays false, so the
        // backlog has still not been synced.
        assertNull(sp.getString("accessToken", null));
        assertNotNull(sp.getString("apiBaseUrl", null));
        assertFalse(sp.getBoolean("initialized", false));
    }

    /** Rule: "seen" drops empty parts and keeps only the newest 300 keys. */
    @Test
    public void seenKeepsNewest300Keys() throws Exception {
        configure("secret");
        controller.pause();
        // Seeds seen with an empty part and marks the inbox initialized so that all 298 recados
        // notify. The empty part is dropped, leaving x and r:0 ahead of the new keys.
        sp.edit().putString("seen", "x,,r:0").putBoolean("initialized", true).commit();
        poll(recados(1, 298), "", "");
        assertEquals("298 novidades no Acme", extra(Notification.EXTRA_TITLE));
        String seen = sp.getString("seen", "");
        assertTrue(seen.startsWith("x,r:0,r:1,"));
        // The 2 old keys plus 298 new ones make exactly 300, so nothing is trimmed yet.
        assertEquals(300, seen.split(",").length);
        poll(recados(1, 299), "", "");
        assertEquals("Recado de V299", extra(Notification.EXTRA_TITLE));
        seen = sp.getString("seen", "");
        // Adding r:299 would make 301 keys, so the oldest key, x, is dropped and r:0 through r:299
        // remain.
        assertTrue(seen.startsWith("r:0,r:1,"));
        assertTrue(seen.endsWith(",r:298,r:299"));
        assertEquals(300, seen.split(",").length);
    }
}
