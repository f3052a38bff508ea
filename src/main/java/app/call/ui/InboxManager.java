/*
 * Polls the account inbox endpoint on its own HandlerThread and turns unread items whose keys are
 * not yet recorded into either the foreground callback or a single notification. start creates the
 * thread once and schedules pollTask, which calls pollInbox and then reposts itself. All state
 * lives in static fields and in the preferences keys apiBaseUrl, accessToken, seen and
 * initialized, so instance and defaultInstance share the same data. The CallScreen methods do
 * nothing.
 */
package app.call.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import collections.Collections2;
import collections.Lists;
import util.AppUtils;
import app.core.InboxItem;
import tuple.Pair;
import kotlin.io.CloseableKt;
import app.notify.BigTextStyle;
import app.notify.NotificationBuilder;
import java.nio.charset.StandardCharsets;

import br.com.torrilia.app.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native background inbox (recados / announcements / support replies) polled on
 * a Handler thread:
 *  - authed GET /mobile/account/inbox with the access token stored in the
 *    "torrilia_inbox" preferences (null → skip; 401/403 → clear)
 *  - backlog sync: the FIRST successful poll records ids silently and never
 *    notifies
 *  - seen[] table: "r:id"/"a:id"/"s:id:repliedAt", cap 300, newest kept.
 * While the foreground flag is set, new items run the foreground callback
 * instead of posting a notification.
 */
public final class InboxManager implements CallScreen {

    /**
     * All fields and pollInbox are static, so this instance and defaultInstance act on the same
     * thread, handler and context.
     */
    public static final InboxManager instance = new InboxManager();

    static final String CHANNEL_ID = "torrilia_inbox_v1";
    /**
     * Serves as both the notification id and the PendingIntent request code, so each post replaces
     * the previous inbox notification instead of stacking a new one.
     */
    static final int NOTIFICATION_ID = 4201;
    /**
     * Three minutes, counted from the end of one poll, because the task reposts itself only after
     * pollInbox returns. The real period is therefore this value plus the time the request takes.
     */
    static final long POLL_INTERVAL_MS = 180_000L;

    /**
     * Holds apiBaseUrl, accessToken, the comma-joined seen keys and the initialized flag.
     */
    static final String PREFS = "torrilia_inbox";

    public static volatile boolean openInboxPending;

    // When set, a poll with new items runs this callback instead of notifying.
    public static volatile boolean inForeground;
    /**
     * Read on the poll thread. If it is null while inForeground is set, new keys are still saved,
     * but nothing is shown for them.
     */
    public static ActivityCallback foregroundCallback;

    public static HandlerThread pollThread;
    public static Handler pollHandler;
    /**
     * Written by start and read by InboxPollTask. A null value stops the poll chain.
     */
    public static Context appContext;

    public static final InboxPollTask pollTask = new InboxPollTask();

    public static final InboxManager defaultInstance = new InboxManager();

    /** Starts the poll thread once; later calls only refresh the context. */
    public synchronized void start(Context context) {
        // The application context is stored rather than the caller's, so an Activity passed in is
        // not kept alive by this static field.
        appContext = context.getApplicationContext();
        if (pollThread != null) return;
        pollThread = new HandlerThread("acme-inbox");
        pollThread.start();
        pollHandler = new Handler(pollThread.getLooper());
        // Only the first run is scheduled here, 15 s after start. InboxPollTask queues every later
        // run itself.
        pollHandler.postDelayed(pollTask, 15_000L);
    }

    /**
     * Does blocking network I/O on the calling thread, which is why it runs on the poll thread.
     * Network failures surface as IOException and a malformed body as JSONException. Both leave
     * seen and initialized unchanged, and InboxPollTask catches them.
     */
    public static void pollInbox(Context context) throws IOException, JSONException {
        final SharedPreferences sp =
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String apiBaseUrl = sp.getString("apiBaseUrl", null);
        // Without both a base URL and a token, no request is made and no state changes.
        if (apiBaseUrl == null) return;
        final String token = sp.getString("accessToken", null);
        if (token == null) return; // not logged in

        final URL url = new URL(apiBaseUrl + "/mobile/account/inbox");
        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(15_000);
        conn.setReadTimeout(15_000);
        conn.setRequestProperty("Authorization", "Bearer " + token);
        conn.setRequestProperty("Accept", "application/json");

        // Sends the request and blocks for up to the connect and read timeouts.
        final int code = conn.getResponseCode();
        if (code == 401 || code == 403) {
            // token rejected — drop local auth state
            sp.edit().remove("accessToken").apply();
            return;
        }
        // Any code other than 200 or the two rejections leaves all state untouched, so the next
        // poll simply tries again.
        if (code != 200) return;

        final String body;
        final InputStream in = conn.getInputStream();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), 8192);
        try {
            StringWriter writer = new StringWriter();
            char[] buf = new char[8192];
            // Reads chunks of at most 8192 chars until read returns -1 at end of stream.
            for (int n = reader.read(buf); n >= 0; n = reader.read(buf)) {
                writer.write(buf, 0, n);
            }
            body = writer.toString();
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(reader, e);
            }
        }
        reader.close();

        final JSONObject root = new JSONObject(body);
        final JSONObject d = root.optJSONObject("data");
        // A body without a "data" object changes nothing, not even initialized.
        if (d == null) return;

        // Splits the stored comma-joined keys by hand. For example "r:1,,a:2" becomes ["r:1", "",
        // "a:2"] and then, after the filter, ["r:1", "a:2"]. An empty stored value gives [""],
        // which filters down to an empty list.
        String seenRaw = "";
        final String storedSeen = sp.getString("seen", "");
        if (storedSeen != null) seenRaw = storedSeen;
        final String separator = String.valueOf(',');
        int index = seenRaw.indexOf(separator, 0);
        final List<String> parts;
        if (index != -1) {
            final List<String> split = new ArrayList<>(10);
            int start = 0;
            do {
                split.add(seenRaw.substring(start, index));
                start = index + separator.length();
                index = seenRaw.indexOf(separator, start);
            } while (index != -1);
            split.add(seenRaw.substring(start));
            parts = split;
        } else {
            parts = AppUtils.listOf(seenRaw);
        }
        final List<String> nonEmpty = new ArrayList<>();
        for (String part : parts) {
            if (part.length() > 0) nonEmpty.add(part);
        }
        final List<String> seen = new ArrayList<>(nonEmpty);
        final boolean initialized = sp.getBoolean("initialized", false);
        final List<InboxItem> fresh = new ArrayList<>();

        JSONArray recados = d.optJSONArray("recados");
        final int recadosLen = recados != null ? recados.length() : 0;
        for (int i = 0; i < recadosLen; i++) {
            final JSONObject r = recados.getJSONObject(i);
            // A missing id gives the key "r:", so all such items share one key and only the first
            // one is ever reported.
            final String key = "r:" + r.optString("id");
            // isNull is true both when readAt is absent and when it is JSON null, so only unread,
            // unrecorded items count.
            if (r.isNull("readAt") && !seen.contains(key)) {
                fresh.add(new InboxItem(
                        key,
                        "Recado de " + r.optString("visitorName", "visitante"),
                        r.optString("text")));
            }
        }

        JSONArray anns = d.optJSONArray("announcements");
        final int annsLen = anns != null ? anns.length() : 0;
        for (int i = 0; i < annsLen; i++) {
            final JSONObject a = anns.getJSONObject(i);
            final String key = "a:" + a.optString("id");
            if (a.isNull("readAt") && !seen.contains(key)) {
                fresh.add(new InboxItem(key, a.optString("title"), a.optString("body")));
            }
        }

        JSONArray sup = d.optJSONArray("support");
        final int supLen = sup != null ? sup.length() : 0;
        for (int i = 0; i < supLen; i++) {
            final JSONObject s = sup.getJSONObject(i);
            // The key includes repliedAt, so a new reply on the same ticket, for example "s:12:X"
            // after "s:12:W", counts as fresh and notifies again.
            final String key = "s:" + s.optString("id") + ":" + s.optString("repliedAt");
            if (s.isNull("readAt") && !seen.contains(key)) {
                // A status of "resolved" or "closed" picks the resolution title. Any other status,
                // or none, gives the reply title.
                final boolean resolved = s.optString("status").equals("resolved")
                        || s.optString("status").equals("closed");
                fresh.add(new InboxItem(
                        key,
                        resolved ? "Seu chamado foi resolvido" : "Resposta do suporte Acme",
                        s.optString("replyMessage")));
            }
        }

        // With nothing new, seen is not rewritten, and the first such poll only marks the inbox as
        // initialized.
        if (fresh.isEmpty()) {
            if (!initialized) {
                sp.edit().putBoolean("initialized", true).apply();
            }
            return;
        }

        final List<String> freshKeys = new ArrayList<>(
                Lists.sizeOrDefault(fresh));
        for (InboxItem e : fresh) freshKeys.add(e.key);
        // New keys go to the end, so the oldest keys sit at the front and are the ones the cap
        // drops. For example 298 stored plus 5 fresh gives 303, and subList(3, 303) keeps the last
        // 300.
        seen.addAll(freshKeys);
        // keep only the newest 300 keys
        final List<String> capped = new ArrayList<>(seen
                .subList(300 >= seen.size() ? 0 : seen.size() - 300, seen.size()));
        // Saving happens before the backlog, foreground and notify branches. That way items
        // handled by any of them, including a notify that throws, are never reported again.
        sp.edit()
                .putString("seen", Collections2.joinToString(capped, ",", null, null, null, 62))
                .putBoolean("initialized", true)
                .apply();

        if (!initialized) return; // backlog sync — never notify

        if (inForeground) {
            final ActivityCallback cb = foregroundCallback;
            // The foreground path shows no notification for these items, and their keys are
            // already saved.
            if (cb != null) cb.call();
            return;
        }

        final NotificationManager nm =
                context.getSystemService(NotificationManager.class);
        if (nm == null) return;
        // The channel is created before every post. Calling this again with the same id does not
        // create a duplicate channel.
        final NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID, "Recados e avisos", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("Recados deixados na sua placa e avisos do Acme");
        nm.createNotificationChannel(channel);

        final Intent open = new Intent(context, MainActivity.class);
        open.putExtra("br.com.torrilia.app.OPEN_INBOX", true);
        // These flags reuse an existing MainActivity at the top of the task instead of stacking a
        // new one, so the OPEN_INBOX extra can reach it.
        open.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code. FLAG_IMMUTABLE stops receivers from changing the intent.
        final PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID,
                open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final Pair<String, String> xt;
        // One item uses its own title and text. Two or more use a count title, so three items give
        // "3 novidades no Acme", and the body joins StatusLabelFn's labels with " · ".
        if (fresh.size() == 1) {
            xt = new Pair<String, String>(fresh.get(0).title, fresh.get(0).text);
        } else {
            final String title = fresh.size() + " novidades no Acme";
            final String text = Collections2.joinToString(fresh, " · ", null, null, new StatusLabelFn(), 30);
            xt = new Pair<String, String>(title, text);
        }
        final String title = xt.first;
        final String text = xt.second;

        final NotificationBuilder builder =
                new NotificationBuilder(context, CHANNEL_ID);
        builder.notification.icon = context.getApplicationInfo().icon;
        // The body is passed through limitLength for both contentText and the expanded
        // BigTextStyle text.
        builder.contentTitle = NotificationBuilder.limitLength(title);
        builder.contentText = NotificationBuilder.limitLength(text);
        final BigTextStyle style = new BigTextStyle();
        style.bigText = NotificationBuilder.limitLength(text);
        // Links the style and the builder in both directions only when they are not already
        // linked.
        if (builder.style != style) {
            builder.style = style;
            if (style.builder != builder) {
                style.builder = builder;
                builder.setStyle(style);
            }
        }
        builder.priority = Notification.PRIORITY_HIGH;
        builder.category = "msg";
        // Auto-cancel removes the notification once the user taps it.
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        builder.contentIntent = pi;

        final Notification notification = builder.build();
        // A SecurityException from notify is logged rather than thrown, so the poll still counts
        // as complete.
        try {
            nm.notify(NOTIFICATION_ID, notification);
        } catch (SecurityException ex) {
            Log.w("AcmeInbox", "notification permission missing", ex);
        }
    }

    // CallScreen callbacks are not used here.
    @Override
    public void log(String tag) {}
    @Override
    public void onRegistered() {}
    @Override
    public void onRegistering() {}
    @Override
    public void setVideoEnabled(boolean enabled) {}
    @Override
    public void onCallProgress() {}
    @Override
    public void setCallerName(String text) {}
    @Override
    public void showCallError(String text) {}
    @Override
    public void showToast(String text) {}
    @Override
    public void resetCallUi() {}
}
