/*
 * Answers method calls that arrive over a channel, and its index picks one of two method sets.
 * Index 0 handles power-management queries and opens vendor or system settings screens. Any other
 * index drives SIP calling through the activity's callController. Each case reads its arguments
 * from a Map, where missing or wrongly typed values fall back to defaults, does its work through
 * the activity, SipDoorManager, InboxManager or AppUtils, and ends with reply.success or
 * reply.notImplemented. State shared between calls lives outside this class: two SharedPreferences
 * files, static fields on AppUtils and InboxManager, and fields on the SipDoorManager instance.
 */
package app.call.ui;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.util.Log;

import br.com.torrilia.app.TorriliaSipForegroundService;
import br.com.torrilia.app.MainActivity;

import com.cloudwebrtc.webrtc.audio.AudioTimeoutTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import channel.ChannelHandler;
import channel.MethodCall;
import collections.MapBuilder;
import channel.ResultReply;
import text.StringUtils;
import tuple.Pair;
import util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.Account;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;
import org.linphone.core.VideoDefinition;

/**
 * Holds no call state of its own; every case reads or writes state on the activity, its
 * callController or static helpers, so two instances with the same activity see the same SIP
 * session.
 */
public final class SipMethodHandler implements ChannelHandler {

    /**
     * Chooses the method set; 0 selects the settings methods and every other value selects the SIP
     * methods.
     */
    public final int index;
    /**
     * Supplies the Context for intents, services and preferences, the permission helpers, and the
     * callController that the SIP cases use.
     */
    public final MainActivity activity;

    public SipMethodHandler(MainActivity mainActivity, int index) {
        this.index = index;
        this.activity = mainActivity;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, ResultReply reply) {
        MainActivity mainActivity = activity;
        // Index 0 serves the device/battery settings methods, any other index the SIP methods
        if (index == 0) {
            switch (methodCall.method) {
                case "isMiui": {
                    String miuiVersion = null;
                    try {
                        // SystemProperties is not public API, so it is reached by reflection; any
                        // failure, such as a missing class or method, leaves miuiVersion null and
                        // the answer false.
                        Class propertiesClass = Class.forName("android.os.SystemProperties");
                        Method method = propertiesClass.getMethod("get", String.class);
                        Object[] methodArgs = new Object[1];
                        methodArgs[0] = "ro.miui.ui.version.name";
                        Object invoke = method.invoke(null, methodArgs);
                        if (invoke instanceof String) {
                            miuiVersion = (String) invoke;
                        }
                    } catch (Exception ignored) {
                    }
                    // True only when the property read back a non-empty String; for example a
                    // returned value of length 3 gives true, while null gives false.
                    reply.success(Boolean.valueOf(miuiVersion != null && miuiVersion.length() != 0));
                    break;
                }
                case "openMiuiBattery":
                    // Tries the most specific screen first; startActivity throws when the
                    // component is absent on the device, which moves on to the next, more general
                    // screen.
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"));
                        mainActivity.startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
                            intent.putExtra("extra_pkgname", mainActivity.getPackageName());
                            mainActivity.startActivity(intent);
                        } catch (Exception fallbackError) {
                            // Last resort is the platform's own app details page for this package,
                            // which is present on stock Android.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", mainActivity.getPackageName(), null));
                            mainActivity.startActivity(intent);
                        }
                    }
                    // Replies null whichever screen was opened, because the result of the user's
                    // choice is not reported back to this call.
                    reply.success(null);
                    break;
                case "openMiuiAutostart":
                    // Falls back to the app details page when the vendor's autostart screen cannot
                    // be started.
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        mainActivity.startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", mainActivity.getPackageName(), null));
                        mainActivity.startActivity(intent);
                    }
                    reply.success(null);
                    break;
                case "requestBatteryExemption": {
                    Object powerService = mainActivity.getSystemService("power");
                    // Launches the exemption request only when the package is not yet exempt, so
                    // calling it again after the user has agreed shows nothing.
                    if (!((PowerManager) powerService).isIgnoringBatteryOptimizations(mainActivity.getPackageName())) {
                        try {
                            Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.fromParts("package", mainActivity.getPackageName(), null));
                            mainActivity.startActivity(intent);
                        } catch (Exception e) {
                            // When the direct request intent cannot be started, opens the general
                            // list of battery optimization settings instead.
                            mainActivity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                        }
                    }
                    reply.success(null);
                    break;
                }
                case "isBatteryOptimizationIgnored": {
                    Object powerService = mainActivity.getSystemService("power");
                    // Reports the current exemption state without changing it.
                    reply.success(Boolean.valueOf(((PowerManager) powerService).isIgnoringBatteryOptimizations(mainActivity.getPackageName())));
                    break;
                }
                default:
                    reply.notImplemented();
                    break;
            }
            return;
        }
        // Non-Map arguments become null here; each case that needs arguments either swaps in an
        // empty map or checks for null itself.
        Map map = methodCall.arguments instanceof Map ? (Map) methodCall.arguments : null;
        switch (methodCall.method) {
            case "checkMediaPermissions":
                reply.success(mainActivity.permissionStatus());
                break;
            case "requestMediaPermissions": {
                // While an earlier request is still waiting for the user, this one answers at once
                // with the current status, so the stored reply is not overwritten and left
                // unanswered.
                if (mainActivity.pendingPermissionResult != null) {
                    reply.success(mainActivity.permissionStatus());
                    break;
                }
                String[] basePermissions = {"android.permission.RECORD_AUDIO", "android.permission.CAMERA"};
                List permissionList = new ArrayList(java.util.Arrays.asList(basePermissions));
                // Notification permission is requested only from API 33 and Bluetooth connect only
                // from API 31, the levels where these runtime permissions exist.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionList.add("android.permission.POST_NOTIFICATIONS");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionList.add("android.permission.BLUETOOTH_CONNECT");
                }
                ArrayList missingPermissions = new ArrayList();
                for (Object permission : permissionList) {
                    // A result other than 0 (PERMISSION_GRANTED) means the permission is still
                    // missing; for example, with audio granted and camera denied, only the camera
                    // permission is requested.
                    if (mainActivity.checkSelfPermission((String) permission) != 0) {
                        missingPermissions.add(permission);
                    }
                }
                if (!missingPermissions.isEmpty()) {
                    // The reply is kept on the activity rather than answered here, so it can be
                    // completed when the permission dialog returns; 9201 is the request code that
                    // result must carry.
                    mainActivity.pendingPermissionResult = reply;
                    mainActivity.requestPermissions((String[]) missingPermissions.toArray(new String[0]), 9201);
                } else {
                    // Nothing is missing, so no dialog is needed and the status is returned
                    // straight away.
                    reply.success(mainActivity.permissionStatus());
                }
                break;
            }
            case "muteMicrophone": {
                if (map == null) {
                    map = java.util.Collections.emptyMap();
                }
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    // Fails fast with an uninitialized-property error when the activity has no
                    // callController yet; the same guard recurs in each SIP case below.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                Object mutedValue = map.get("muted");
                Boolean muted = mutedValue instanceof Boolean ? (Boolean) mutedValue : null;
                // A missing or non-Boolean "muted" unmutes, for example {"muted":"yes"} leads to
                // setMuted(false).
                sipClient.setMuted(muted != null ? muted.booleanValue() : false);
                reply.success(null);
                break;
            }
            case "remoteVideoSize": {
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                Map videoSize = null;
                try {
                    Call activeCall = sipClient.findActiveCall();
                    CallParams currentParams = activeCall != null ? activeCall.getCurrentParams() : null;
                    VideoDefinition receivedVideoDefinition = currentParams != null ? currentParams.getReceivedVideoDefinition() : null;
                    // Replies with a width/height map only when an active call reports a received
                    // definition with both sides positive; otherwise, or if any step throws, the
                    // reply is null.
                    if (receivedVideoDefinition != null && receivedVideoDefinition.getWidth() > 0 && receivedVideoDefinition.getHeight() > 0) {
                        videoSize = MapBuilder.mapOf(new Pair("width", receivedVideoDefinition.getWidth()), new Pair("height", receivedVideoDefinition.getHeight()));
                    }
                } catch (Throwable ignored) {
                }
                reply.success(videoSize);
                break;
            }
            case "consumePendingCall": {
                // Read-and-clear, so the first caller gets the stored call state and any later
                // caller gets null until something sets it again.
                Object pendingCall = AppUtils.callState;
                AppUtils.callState = null;
                reply.success(pendingCall);
                break;
            }
            case "configure": {
                if (map == null) {
                    map = java.util.Collections.emptyMap();
                }
                Object extensionValue = map.get("extension");
                String extensionOrNull = extensionValue instanceof String ? (String) extensionValue : null;
                // Missing extension or password become empty strings, and a missing doorExtension
                // becomes "1000", so the saved config never holds null for these three.
                String extension = extensionOrNull == null ? "" : extensionOrNull;
                Object passwordValue = map.get("password");
                String passwordOrNull = passwordValue instanceof String ? (String) passwordValue : null;
                String password = passwordOrNull == null ? "" : passwordOrNull;
                map.get("host");
                map.get("port");
                map.get("transport");
                Object doorValue = map.get("doorExtension");
                String doorOrNull = doorValue instanceof String ? (String) doorValue : null;
                String door = doorOrNull == null ? "1000" : doorOrNull;
                Object iceValue = map.get("iceServers");
                List iceList = iceValue instanceof List ? (List) iceValue : null;
                List iceServers = java.util.Collections.emptyList();
                if (iceList != null) {
                    ArrayList parsedServers = new ArrayList();
                    // Entries that are not Maps, or that yield no string URLs, are dropped; for
                    // example [{"urls":["stun:a",5]},"x"] yields one server whose urls are
                    // ["stun:a"].
                    for (Object entry : iceList) {
                        IceServerInfo iceServerInfo = null;
                        Map entryMap = entry instanceof Map ? (Map) entry : null;
                        if (entryMap != null) {
                            Object urlsValue = entryMap.get("urls");
                            List urlList;
                            if (urlsValue instanceof List) {
                                urlList = new ArrayList();
                                // Non-String items inside a urls list are skipped rather than
                                // failing the whole entry.
                                for (Object url : (List) urlsValue) {
                                    if (url instanceof String) {
                                        urlList.add(url);
                                    }
                                }
                            } else if (urlsValue instanceof String) {
                                urlList = AppUtils.toUrlList(urlsValue);
                            } else {
                                // Any other urls type reuses the empty default list, so the
                                // isEmpty check below discards the entry.
                                urlList = iceServers;
                            }
                            if (!urlList.isEmpty()) {
                                Object username = entryMap.get("username");
                                Object credential = entryMap.get("credential");
                                iceServerInfo = new IceServerInfo(urlList, username instanceof String ? (String) username : null, credential instanceof String ? (String) credential : null);
                            }
                        }
                        if (iceServerInfo != null) {
                            parsedServers.add(iceServerInfo);
                        }
                    }
                    iceServers = parsedServers;
                }
                Object contactValue = map.get("contactQ");
                String contactQ = contactValue instanceof String ? (String) contactValue : null;
                // Settings are written to preferences first and then applied to the live client,
                // so a later start finds the same values the current session uses.
                SharedPreferences preferences = mainActivity.getApplicationContext().getSharedPreferences("torrilia_sip_config", 0);
                SipAccountConfig savedConfig = new SipAccountConfig(extension, password, "sipproxy.example", 443, "tls", door, iceServers, contactQ);
                // Host, port and transport are stored as fixed values here regardless of the
                // arguments.
                SharedPreferences.Editor editor = preferences.edit().putString("extension", savedConfig.extension).putString("password", savedConfig.password).putString("host", "sipproxy.example").putInt("port", 443).putString("transport", "tls").putString("door", savedConfig.doorExtension);
                JSONArray iceJson = new JSONArray();
                try {
                    // Serialises each server as {"urls":[...]} plus username and credential only
                    // when present, so absent keys stay absent instead of being written as null.
                    for (Object server : savedConfig.iceServers) {
                        IceServerInfo info = (IceServerInfo) server;
                        JSONObject serverJson = new JSONObject();
                        JSONArray urlsJson = new JSONArray();
                        for (Object url : info.urls) {
                            urlsJson.put((String) url);
                        }
                        serverJson.put("urls", urlsJson);
                        String username = info.username;
                        if (username != null) {
                            serverJson.put("username", username);
                        }
                        String credential = info.credential;
                        if (credential != null) {
                            serverJson.put("credential", credential);
                        }
                        iceJson.put(serverJson);
                    }
                } catch (JSONException e) {
                    // JSONException is rethrown unchecked, which aborts the case before anything
                    // is applied to the client or replied.
                    throw new RuntimeException(e);
                }
                // apply() commits asynchronously, so a read immediately afterwards in another
                // process may not yet see these values.
                editor.putString("ice_servers", iceJson.toString()).putString("contact_q", savedConfig.contactQ).apply();
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                // Replaces the client's config and resets its registering flag, so a following
                // connect starts a fresh registration with the new values.
                sipClient.sipConfig = new SipAccountConfig(extension, password, "sipproxy.example", 443, "tls", door, iceServers, contactQ);
                sipClient.registering = false;
                sipClient.transport = SipDoorManager.parseTransport("tls");
                // getOrCreateCore creates the core if needed, so the NAT policy built from the new
                // ICE servers is in place before any registration.
                sipClient.configureNatPolicy(sipClient.getOrCreateCore());
                reply.success(null);
                break;
            }
            case "configureInbox": {
                if (map == null) {
                    map = java.util.Collections.emptyMap();
                }
                Object baseUrlValue = map.get("apiBaseUrl");
                String apiBaseUrl = baseUrlValue instanceof String ? (String) baseUrlValue : null;
                Object tokenValue = map.get("accessToken");
                String accessToken = tokenValue instanceof String ? (String) tokenValue : null;
                // Both values must be present and non-blank; otherwise nothing is saved or
                // started, but the call still succeeds.
                if (apiBaseUrl != null && !StringUtils.isBlank(apiBaseUrl) && accessToken != null && !StringUtils.isBlank(accessToken)) {
                    InboxManager inboxManager = InboxManager.instance;
                    Context applicationContext = mainActivity.getApplicationContext();
                    SharedPreferences.Editor inboxEditor = applicationContext.getSharedPreferences("torrilia_inbox", 0).edit();
                    // Strip trailing slashes from the base URL
                    int end = apiBaseUrl.length();
                    // Example: "a/b//" has length 5, the loop stops at end 3, and "a/b" is saved.
                    while (end > 0 && apiBaseUrl.charAt(end - 1) == '/') {
                        end--;
                    }
                    inboxEditor.putString("apiBaseUrl", apiBaseUrl.substring(0, end)).putString("accessToken", accessToken).apply();
                    // Polling starts only after the URL and token are committed, using the
                    // application context so it does not hold the activity.
                    inboxManager.start(applicationContext);
                }
                reply.success(null);
                break;
            }
            case "getVoipToken":
                // Always answers with an empty string.
                reply.success("");
                break;
            case "connect": {
                Intent intent = new Intent(mainActivity, TorriliaSipForegroundService.class);
                try {
                    // If the platform refuses to start the foreground service, the failure is only
                    // logged and registration still goes ahead.
                    mainActivity.startForegroundService(intent);
                } catch (Exception e) {
                    Log.w("SipService", "Nao foi possivel iniciar o servico SIP agora", e);
                }
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                sipClient.startRegistration();
                reply.success(null);
                break;
            }
            case "consumeOpenInbox": {
                // Read-and-clear flag, so the pending request to open the inbox is reported once.
                boolean openInbox = InboxManager.openInboxPending;
                InboxManager.openInboxPending = false;
                reply.success(Boolean.valueOf(openInbox));
                break;
            }
            case "disconnect": {
                // Clears saved SIP settings first so nothing re-registers with the old account
                // later.
                mainActivity.getApplicationContext().getSharedPreferences("torrilia_sip_config", 0).edit().clear().apply();
                InboxManager inboxManager = InboxManager.instance;
                Context applicationContext = mainActivity.getApplicationContext();
                // Stops inbox polling under the InboxManager lock, then nulls both fields so a
                // later start creates a new thread and handler.
                synchronized (inboxManager) {
                    Handler handler = InboxManager.pollHandler;
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }
                    HandlerThread handlerThread = InboxManager.pollThread;
                    if (handlerThread != null) {
                        handlerThread.quitSafely();
                    }
                    InboxManager.pollThread = null;
                    InboxManager.pollHandler = null;
                }
                applicationContext.getSharedPreferences("torrilia_inbox", 0).edit().clear().apply();
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                // Call termination and account removal are best effort; a failure here is
                // swallowed so audio release and service stop below still run.
                try {
                    sipClient.terminateCalls();
                    Core activeCore = sipClient.core;
                    if (activeCore != null) {
                        // The pending task is cancelled before the account is removed and the
                        // reference dropped, and this happens only when a core exists.
                        sipClient.cancelPendingTask();
                        Account account = sipClient.sipAccount;
                        if (account != null) {
                            try {
                                activeCore.removeAccount(account);
                            } catch (Throwable ignored) {
                            }
                        }
                        sipClient.sipAccount = null;
                    }
                } catch (Throwable ignored) {
                }
                AudioTimeoutTask pendingTask = sipClient.audioTimeoutTask;
                // Removes any earlier timeout task before posting a new one, so at most one such
                // task is queued on the main handler.
                if (pendingTask != null) {
                    sipClient.mainHandler.removeCallbacks(pendingTask);
                }
                Core core = sipClient.core;
                AudioTimeoutTask audioTimeoutTask = new AudioTimeoutTask(5, sipClient, core);
                sipClient.audioTimeoutTask = audioTimeoutTask;
                // The new task runs 1500 ms later, after releaseAudio and stopService below have
                // already run.
                sipClient.mainHandler.postDelayed(audioTimeoutTask, 1500L);
                sipClient.releaseAudio();
                mainActivity.stopService(new Intent(mainActivity, TorriliaSipForegroundService.class));
                reply.success(null);
                break;
            }
            case "isSipRegistered": {
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                Account account = sipClient.sipAccount;
                // True only when an account exists and its registration state is Ok; no account
                // counts as not registered.
                reply.success(Boolean.valueOf((account != null ? account.getState() : null) == RegistrationState.Ok));
                break;
            }
            case "hangup": {
                // Stops local ringing before acting on the call; errors from stop() are ignored
                // and the reference is always cleared.
                try {
                    Ringtone ringtone = AppUtils.ringtone;
                    if (ringtone != null) {
                        ringtone.stop();
                    }
                } catch (Throwable ignored) {
                }
                AppUtils.ringtone = null;
                // Cancels the notification with id 1000, which must match the id used wherever it
                // is posted.
                mainActivity.getSystemService(NotificationManager.class).cancel(1000);
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                // Hang-up is carried out by restarting the client's session.
                sipClient.restartSession();
                reply.success(null);
                break;
            }
            case "answer": {
                try {
                    // Same ringing and notification cleanup as hangup, done before the call is
                    // answered.
                    Ringtone ringtone = AppUtils.ringtone;
                    if (ringtone != null) {
                        ringtone.stop();
                    }
                } catch (Throwable ignored) {
                }
                AppUtils.ringtone = null;
                mainActivity.getSystemService(NotificationManager.class).cancel(1000);
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                sipClient.answerCall();
                reply.success(null);
                break;
            }
            case "requestKeyframe": {
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                try {
                    // Asks the far end for a new keyframe only when a call is active; the success
                    // log line is written even when there is none.
                    Call activeCall = sipClient.findActiveCall();
                    if (activeCall != null) {
                        activeCall.sendVfuRequest();
                    }
                    sipClient.screen.log("android.linphone.video.vfu_requested");
                } catch (Throwable e) {
                    sipClient.screen.log("android.linphone.video.vfu_failed " + e.getMessage());
                }
                reply.success(null);
                break;
            }
            case "callPortaria": {
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                SipAccountConfig sipAccountConfig = sipClient.sipConfig;
                // Falls back to "1000" when the client has no config yet, matching the default
                // used in configure.
                sipClient.placeDoorCall(sipAccountConfig != null ? sipAccountConfig.doorExtension : "1000", true, false);
                reply.success(null);
                break;
            }
            case "openDoor": {
                SipDoorManager sipClient = mainActivity.callController;
                if (sipClient == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("sipClient");
                    throw null;
                }
                Object doorValue = map != null ? map.get("doorExtension") : null;
                String doorExtension = doorValue instanceof String ? (String) doorValue : null;
                // A blank or missing doorExtension argument is treated as not given, so the saved
                // config decides below.
                if (doorExtension == null || StringUtils.isBlank(doorExtension)) {
                    doorExtension = null;
                }
                long currentTimeMillis = System.currentTimeMillis();
                // Ten-second cooldown measured from callStartTime, for example a stored 1000 and a
                // current 8000 gives 7000 and is skipped, while 12000 gives 11000 and proceeds,
                // storing 12000.
                if (currentTimeMillis - sipClient.callStartTime < 10000) {
                    sipClient.screen.log("android.linphone.open_door.cooldown_skip");
                } else {
                    sipClient.callStartTime = currentTimeMillis;
                    // With an active call the door is opened within it; otherwise a new call is
                    // placed to the door extension.
                    if (sipClient.findActiveCall() != null) {
                        sipClient.openDoor(false);
                    } else {
                        Core core = sipClient.core;
                        if (core != null) {
                            Call[] calls = core.getCalls();
                            if (calls != null) {
                                for (Call call : calls) {
                                    // Ended calls still held by the core are terminated first, and
                                    // a failure on one does not stop the loop over the rest.
                                    if (SipDoorManager.isCallEnded(call)) {
                                        try {
                                            call.terminate();
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                }
                            }
                        }
                        sipClient.outgoingCall = true;
                        // Extension order: the argument, then the saved config's doorExtension,
                        // then "1000".
                        if (doorExtension == null) {
                            SipAccountConfig sipAccountConfig = sipClient.sipConfig;
                            doorExtension = sipAccountConfig != null ? sipAccountConfig.doorExtension : null;
                            if (doorExtension == null) {
                                doorExtension = "1000";
                            }
                        }
                        sipClient.placeDoorCall(doorExtension, false, true);
                    }
                }
                reply.success(null);
                break;
            }
            case "startLocalRinging":
                // Ringing is started through AppUtils, which keeps the Ringtone that the hangup,
                // answer and stopLocalRinging cases later stop.
                AppUtils.startLocalRinging(mainActivity);
                reply.success(null);
                break;
            case "stopLocalRinging":
                // Stopping is best effort; the static reference is cleared even if stop() throws.
                try {
                    Ringtone ringtone = AppUtils.ringtone;
                    if (ringtone != null) {
                        ringtone.stop();
                    }
                } catch (Throwable ignored) {
                }
                AppUtils.ringtone = null;
                reply.success(null);
                break;
            case "isXiaomi":
                // True when the manufacturer or the brand matches one of the listed names,
                // compared without regard to case.
                reply.success(Boolean.valueOf(StringUtils.equalsIgnoreCase(Build.MANUFACTURER, "Xiaomi") || StringUtils.equalsIgnoreCase(Build.BRAND, "Xiaomi") || StringUtils.equalsIgnoreCase(Build.BRAND, "POCO")));
                break;
            case "openXiaomiPermissions":
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    mainActivity.startActivity(intent);
                } catch (Exception e) {
                    // Unlike openMiuiAutostart, a failure of the fallback is swallowed too, so
                    // this case always reaches its reply.
                    try {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", mainActivity.getPackageName(), null));
                        mainActivity.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
                reply.success(null);
                break;
            default:
                // Unknown method names are reported as not implemented rather than as errors.
                reply.notImplemented();
                break;
        }
    }
}
