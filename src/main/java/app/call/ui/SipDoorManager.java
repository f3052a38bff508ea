/*
 * Runs one SIP door-phone session on Android through the Linphone core. It builds the core lazily,
 * registers a single account, places or answers calls, sends the door DTMF code, and routes
 * Android audio and video. startRegistration and placeDoorCall both go through getOrCreateCore,
 * which applies the NAT settings from sipConfig only when it first builds the core. Call, audio
 * and cleanup paths all read and write shared fields such as activeCall, micMuted, speakerOn,
 * iceDisabledForDoor and callGeneration. Delayed work is posted to mainHandler, so it runs on the
 * main thread.
 */
package app.call.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import callstate.CallStateCheckTask;

import sip.SipLogger;
import text.StringUtils;
import util.AppUtils;
import model.ChosenIceServer;
import java.util.Collections;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Address;
import org.linphone.core.AudioDevice;
import org.linphone.core.AuthInfo;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;
import org.linphone.core.Factory;
import org.linphone.core.MediaDirection;
import org.linphone.core.NatPolicy;
import org.linphone.core.PayloadType;
import org.linphone.core.Reason;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;
import org.linphone.core.VideoActivationPolicy;

public final class SipDoorManager {
    public final Context appContext;
    public final CoreEventListener coreListener;
    public final Handler mainHandler;
    public final AudioManager audioManager;
    public CallScreen screen;
    public Core core;
    public Account sipAccount;
    public SipAccountConfig sipConfig;
    public Call activeCall;
    /**
     * Any registerAccount call removes this task from mainHandler through cancelPendingTask and
     * then clears the field.
     */
    public DelayedCallTask pendingTask;
    /**
     * resetCallState removes this task from mainHandler and then clears the field.
     */
    public DelayedCallTask callTimeoutTask;
    /**
     * getOrCreateCore cancels this task on every call, including calls that find the core already
     * built.
     */
    public com.cloudwebrtc.webrtc.audio.AudioTimeoutTask audioTimeoutTask;
    public AudioFocusRequest audioFocusRequest;
    public TransportType transport;
    /**
     * releaseAudio increments this counter. Every CallStateCheckTask is given the value that was
     * current when it was scheduled, so tasks scheduled before a release carry an older number.
     */
    public int callGeneration;
    public boolean hangupRequested;
    public boolean speakerOn;
    public String lastStatus;
    public long lastEventTime;
    public View previewView;
    public View remoteVideoView;
    public long callStartTime;

    /**
     * Volatile, so a write made on one thread is visible to reads on other threads.
     * startRegistration sets it just before it builds a new account.
     */
    public volatile boolean registering;
    public String lastSipAddress;
    public boolean outgoingCall;
    public boolean micMuted;
    public boolean autoAnswerPending;
    public boolean answering;
    /**
     * Set only when placeDoorCall switches ICE off on the core's shared NatPolicy. restoreIce
     * checks it so that ICE is switched back on at most once.
     */
    public boolean iceDisabledForDoor;

    /**
     * The screen argument receives every log line, toast and call error this manager produces.
     */
    public SipDoorManager(Context appContext, SipLogger screen) {
        this.screen = screen;
        // Keeps the application context rather than the caller's context, so a short-lived context
        // passed in is not held by the manager.
        this.appContext = appContext.getApplicationContext();
        // A main-looper handler, so the DTMF, state-check and delayed call tasks all run on the UI
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.audioManager = appContext.getApplicationContext().getSystemService(AudioManager.class);
        // UDP is the default until registerAccount records the transport that was actually used.
        this.transport = TransportType.Udp;
        this.coreListener = new CoreEventListener(this);
    }

    /**
     * Only turns codecs on and never off, so payload types that are not listed keep their current
     * state. A failure on one codec is logged and the loop moves on to the next.
     */
    public static final void enableCodecs(SipDoorManager manager, PayloadType[] payloadTypes, Set enabledMimeTypes) {
        for (PayloadType payloadType : payloadTypes) {
            // Lower-casing with Locale.ROOT lets a MIME type reported as "H264" match the set
            // entry "h264", whatever the device locale is.
            String lowerCase = payloadType.getMimeType().toLowerCase(Locale.ROOT);
            if (enabledMimeTypes.contains(lowerCase)) {
                try {
                    payloadType.enable(true);
                    manager.screen.log("android.linphone.codec.enabled " + lowerCase);
                } catch (Throwable th) {
                    manager.screen.log("android.linphone.codec.enable_failed " + lowerCase + " " + th.getMessage());
                }
            }
        }
    }

    // States mapped to 1..3 count as finished calls.
    public static boolean isCallEnded(Call call) {
        // A null state maps to -1, so a call with no state counts as still active.
        Call.State state = call.getState();
        int index;
        if (state == null) {
            index = -1;
        } else {
            index = CallStateMappings.CASE_BY_STATE[state.ordinal()];
        }
        return index == 1 || index == 2 || index == 3;
    }

    // Picks the best URL, preferring turns: over turn: over stun:.
    public static ChosenIceServer chooseIceServer(List iceServers) {
        // A rank of 0 means "nothing chosen yet". URLs that match none of the three schemes also
        // rank 0, so they can never be selected.
        int bestRank = 0;
        String bestUrl = null;
        IceServerInfo bestServer = null;
        for (IceServerInfo server : (List<IceServerInfo>) iceServers) {
            for (String url : (List<String>) server.urls) {
                int rank;
                if (StringUtils.startsWith(url, "turns:", true)) {
                    rank = 3;
                } else if (StringUtils.startsWith(url, "turn:", true)) {
                    rank = 2;
                } else if (StringUtils.startsWith(url, "stun:", true)) {
                    rank = 1;
                } else {
                    rank = 0;
                }
                // The comparison is strict, so when two URLs share a rank the first one found
                // wins, even if it sits on an earlier server.
                if (rank > bestRank) {
                    bestServer = server;
                    bestUrl = url;
                    bestRank = rank;
                }
            }
        }
        // An empty server list, or one whose URLs all rank 0, returns null. configureNatPolicy
        // then uses plain ICE with no STUN or TURN server.
        if (bestUrl == null) {
            return null;
        }
        // Removes the scheme and any query string. For example,
        // "turns:relay.example:5349?transport=tcp" becomes "relay.example:5349", so the port stays
        // in the result.
        String host = StringUtils.substringBefore(StringUtils.substringAfter(bestUrl, ":"), "?");
        // The username and credential come from the same server entry that supplied the winning
        // URL.
        return new ChosenIceServer(host, bestServer != null ? bestServer.username : null, bestServer != null ? bestServer.credential : null);
    }

    public static TransportType parseTransport(String name) {
        // Matching ignores case, so "TCP" and "tcp" both give Tcp. Any other value, such as "wss",
        // falls back to UDP. A null name throws.
        String lowerCase = name.toLowerCase(Locale.ROOT);
        if (lowerCase.equals("tcp")) {
            return TransportType.Tcp;
        }
        if (lowerCase.equals("tls")) {
            return TransportType.Tls;
        }
        return TransportType.Udp;
    }

    public final Core getOrCreateCore() {
        // This cancel runs before the existing-core check, so every call to this method cancels a
        // pending audio timeout.
        if (this.audioTimeoutTask != null) {
            this.mainHandler.removeCallbacks(this.audioTimeoutTask);
        }
        this.audioTimeoutTask = null;
        Core core = this.core;
        if (core != null) {
            return core;
        }
        Factory factory = Factory.instance();
        factory.setDebugMode(true, "DoorPhone");
        // The core gets no config file or factory config, so every setting applied below is built
        // up in code.
        Core created = factory.createCore(null, null, this.appContext);
        // The listener is added before start() so that no early core events are missed.
        created.addListener(this.coreListener);
        created.setVideoCaptureEnabled(true);
        created.setVideoDisplayEnabled(true);
        created.setVideoPreviewEnabled(true);
        created.setMicEnabled(true);
        created.setIpv6Enabled(true);
        created.setKeepAliveEnabled(true);
        // Wrapped in its own try so that a core that rejects this setting still finishes setup.
        try {
            created.setNativeRingingEnabled(false);
        } catch (Throwable th) {
        }
        // One try covers both codec lists. If the video list throws, the audio codecs are not
        // enabled either, and only the error is logged.
        try {
            PayloadType[] videoPayloadTypes = created.getVideoPayloadTypes();
            enableCodecs(this, videoPayloadTypes, AppUtils.setOf(new String[]{"h264", "vp8"}));
            PayloadType[] audioPayloadTypes = created.getAudioPayloadTypes();
            enableCodecs(this, audioPayloadTypes, AppUtils.setOf(new String[]{"pcma", "pcmu", "opus"}));
        } catch (Throwable e2) {
            this.screen.log("android.linphone.codec.setup_failed " + e2.getMessage());
        }
        created.setNetworkReachable(true);
        try {
            VideoActivationPolicy videoActivationPolicy = created.getVideoActivationPolicy();
            videoActivationPolicy.setAutomaticallyAccept(true);
            videoActivationPolicy.setAutomaticallyInitiate(true);
            created.setVideoActivationPolicy(videoActivationPolicy);
        } catch (Throwable e3) {
            this.screen.log("android.linphone.video_policy_failed " + e3.getMessage());
        }
        // Attaching the stored views before start lets views that were registered before the core
        // existed take effect at once.
        attachVideoWindows(created);
        created.start();
        // The field is assigned before configureNatPolicy runs. If the NAT setup fails, the core
        // is still kept and returned.
        this.core = created;
        configureNatPolicy(created);
        return created;
    }

    public final void configureNatPolicy(Core core2) {
        try {
            SipAccountConfig sipAccountConfig = this.sipConfig;
            // sipConfig is read at this moment. Later changes to its ICE servers are not applied
            // to a core that already exists.
            ChosenIceServer chosen = chooseIceServer(sipAccountConfig != null ? sipAccountConfig.iceServers : Collections.emptyList());
            NatPolicy createNatPolicy = core2.createNatPolicy();
            // ICE is enabled whether or not a server was found. A missing server only means no
            // STUN or TURN is set.
            createNatPolicy.setIceEnabled(true);
            if (chosen != null) {
                String server = chosen.server;
                String username = (String) chosen.username;
                String password = (String) chosen.password;
                // The same host:port is used for both STUN and TURN, because the policy has only
                // one server field.
                createNatPolicy.setStunServer(server);
                createNatPolicy.setStunEnabled(true);
                createNatPolicy.setTurnEnabled(true);
                // A credential is added only when both the username and the password are
                // non-empty. With a username but no password, only the STUN username is set.
                if (username != null && username.length() != 0) {
                    createNatPolicy.setStunServerUsername(username);
                    if (password != null && password.length() != 0) {
                        // The realm is the host without its port. For example,
                        // "relay.example:3478" gives the realm "relay.example".
                        String turnRealm = StringUtils.substringBefore(server, ":");
                        try {
                            core2.addAuthInfo(Factory.instance().createAuthInfo(username, username, password, null, null, turnRealm, null));
                        } catch (Throwable th) {
                            this.screen.log("android.linphone.nat_policy.turn_auth_failed " + th.getMessage());
                        }
                    }
                }
                this.screen.log("android.linphone.nat_policy.turn_configured " + server);
            } else {
                this.screen.log("android.linphone.nat_policy.ice_only_no_turn_server");
            }
            core2.setNatPolicy(createNatPolicy);
        } catch (Throwable th2) {
            this.screen.log("android.linphone.nat_policy.failed " + th2.getMessage());
        }
    }

    public final void registerAccount(SipAccountConfig sipAccountConfig, TransportType transportType) {
        // After this call this.core is always set, so the null check below only guards the field
        // read.
        Core orCreateCore = getOrCreateCore();
        Core core2 = this.core;
        if (core2 != null) {
            cancelPendingTask();
            Account oldAccount = this.sipAccount;
            if (oldAccount != null) {
                try {
                    // Removing the previous account first keeps a single account on the core. A
                    // failed removal is ignored and the reference is dropped anyway.
                    core2.removeAccount(oldAccount);
                } catch (Throwable th) {
                }
            }
            this.sipAccount = null;
        }
        // Every stored credential is dropped before the SIP credential is added, so only
        // credentials added after this point remain on the core.
        orCreateCore.clearAllAuthInfo();
        this.transport = transportType;
        Factory factory = Factory.instance();
        String extension = sipAccountConfig.extension;
        AuthInfo createAuthInfo = factory.createAuthInfo(extension, extension, sipAccountConfig.password, null, "voip.example", "voip.example", null);
        orCreateCore.addAuthInfo(createAuthInfo);
        Address createAddress = factory.createAddress("sip:" + sipAccountConfig.extension + "@voip.example");
        // The credential has already been added when this check fails, and no account is created.
        if (createAddress == null) {
            lang.Preconditions.error("Identidade SIP invalida.");
            return;
        }
        String host = sipAccountConfig.host;
        int port = sipAccountConfig.port;
        String name = transportType.name();
        Locale locale = Locale.ROOT;
        String lowerCase = name.toLowerCase(locale);
        Address createAddress2 = factory.createAddress("sip:" + host + ":" + port + ";transport=" + lowerCase);
        if (createAddress2 == null) {
            lang.Preconditions.error("Servidor SIP invalido.");
            return;
        }
        AccountParams createAccountParams = orCreateCore.createAccountParams();
        createAccountParams.setIdentityAddress(createAddress);
        createAccountParams.setServerAddress(createAddress2);
        createAccountParams.setRegisterEnabled(true);
        // A null or blank value leaves the contact parameters unset. A value of "0.5" is sent as
        // "q=0.5".
        String contactQ = sipAccountConfig.contactQ;
        if (contactQ != null) {
            if (StringUtils.isBlank(contactQ)) {
                contactQ = null;
            }
            if (contactQ != null) {
                createAccountParams.setContactParameters("q=" + contactQ);
            }
        }
        Account createAccount = orCreateCore.createAccount(createAccountParams);
        orCreateCore.addAccount(createAccount);
        // Making the new account the default lets outgoing calls use it without naming the
        // account.
        orCreateCore.setDefaultAccount(createAccount);
        this.sipAccount = createAccount;
        this.screen.log("android.linphone.registration.configure transport=" + transportType.name());
    }

    public final void startRegistration() {
        SipAccountConfig copy;
        SipAccountConfig sipAccountConfig = this.sipConfig;
        if (sipAccountConfig != null) {
            copy = AppUtils.copyConfig(sipAccountConfig);
        } else {
            copy = null;
        }
        // The copy replaces sipConfig before validation, so the checks below and later calls work
        // on the copied object.
        this.sipConfig = copy;
        if (copy == null) {
            this.screen.showCallError("Conta SIP nao configurada.");
            return;
        }
        // The port is not checked here. Only the extension, password and host must be non-blank.
        if (StringUtils.isBlank(copy.extension) || StringUtils.isBlank(copy.password) || StringUtils.isBlank(copy.host)) {
            this.screen.showToast("Configuracao SIP incompleta.");
            return;
        }
        getOrCreateCore();
        Account account = this.sipAccount;
        RegistrationState state = account != null ? account.getState() : null;
        // An account that is already registered is reused only if its identity user, identity
        // domain, server host and server port all equal the new config. Transport is not part of
        // the comparison.
        if (state == RegistrationState.Ok) {
            Account account2 = this.sipAccount;
            AccountParams accountParams2;
            Address identityAddress = (account2 == null || (accountParams2 = account2.getParams()) == null) ? null : accountParams2.getIdentityAddress();
            Account account3 = this.sipAccount;
            AccountParams accountParams;
            Address serverAddress = null;
            if (account3 != null && (accountParams = account3.getParams()) != null) {
                serverAddress = accountParams.getServerAddress();
            }
            if (java.util.Objects.equals(identityAddress != null ? identityAddress.getUsername() : null, copy.extension) && java.util.Objects.equals(identityAddress != null ? identityAddress.getDomain() : null, "voip.example") && java.util.Objects.equals(serverAddress != null ? serverAddress.getDomain() : null, copy.host) && serverAddress != null && serverAddress.getPort() == copy.port) {
                this.screen.log("android.linphone.registration.reuse_ok transport=" + this.transport.name());
                this.screen.onRegistered();
                return;
            }
        }
        // Set before the account is built, so it is already true while registerAccount runs.
        this.registering = true;
        TransportType parseTransport = parseTransport(copy.transport);
        System.currentTimeMillis();
        // Any exception from registerAccount, including an invalid address, is shown as a toast
        // instead of being thrown to the caller.
        try {
            registerAccount(copy, parseTransport);
            this.screen.onRegistering();
            this.screen.log("android.linphone.registration.tcp_fallback_disabled");
        } catch (Throwable th) {
            this.screen.showToast("Falha ao conectar ramal: " + th.getMessage());
        }
    }

    /**
     * extension is the destination, receiveVideo asks for receive-only video, and disableIce turns
     * ICE off for this call. A registered account is required.
     */
    public final void placeDoorCall(String extension, boolean receiveVideo, boolean disableIce) {
        SipAccountConfig sipAccountConfig = this.sipConfig;
        // The core is created before the config check, so it exists even when this method returns
        // with an error.
        Core orCreateCore = getOrCreateCore();
        if (sipAccountConfig == null) {
            this.screen.showCallError("Conta SIP nao configurada.");
            return;
        }
        Account account = this.sipAccount;
        // Calls are only placed once the account reports RegistrationState.Ok. Any other state, or
        // no account at all, stops here.
        if ((account != null ? account.getState() : null) != RegistrationState.Ok) {
            this.screen.showCallError("Ramal ainda nao conectado.");
            return;
        }
        try {
            // Audio focus, communication mode and the speaker route are set before the invite, so
            // media starts on the speaker.
            setupAudioRoute();
            orCreateCore.setMicEnabled(true);
            Address createAddress = Factory.instance().createAddress("sip:" + StringUtils.trim(extension) + "@voip.example");
            if (createAddress != null) {
                createAddress.setTransport(this.transport);
                CallParams createCallParams = orCreateCore.createCallParams(null);
                if (createCallParams != null) {
                    createCallParams.setAudioDirection(MediaDirection.SendRecv);
                    createCallParams.setVideoEnabled(receiveVideo);
                    if (receiveVideo) {
                        // Receive-only video is only requested when receiveVideo is true.
                        // Otherwise video is off and no direction is set.
                        createCallParams.setVideoDirection(MediaDirection.RecvOnly);
                    }
                    routeAudio(this.activeCall);
                    NatPolicy natPolicy = orCreateCore.getNatPolicy();
                    // Changes the core-wide NatPolicy rather than the call params.
                    // iceDisabledForDoor records the change so that restoreIce can undo it, and a
                    // task with code 5 is posted 10 s later.
                    if (disableIce && natPolicy != null && natPolicy.isIceEnabled()) {
                        natPolicy.setIceEnabled(false);
                        orCreateCore.setNatPolicy(natPolicy);
                        this.iceDisabledForDoor = true;
                        this.screen.log("android.linphone.door_call.compact_offer");
                        this.mainHandler.postDelayed(new DelayedCallTask(this, 5), 10000);
                    }
                    Call inviteAddressWithParams = orCreateCore.inviteAddressWithParams(createAddress, createCallParams);
                    if (inviteAddressWithParams != null) {
                        this.activeCall = inviteAddressWithParams;
                        // The first state check runs 600 ms after the invite and carries the
                        // current callGeneration.
                        this.mainHandler.postDelayed(new CallStateCheckTask(this.callGeneration, this, inviteAddressWithParams), 600);
                        return;
                    }
                    // The three IllegalStateExceptions all land in the catch below, and their
                    // messages become the error shown to the user.
                    throw new IllegalStateException("A chamada nao foi iniciada.");
                }
                throw new IllegalStateException("Parametros de chamada invalidos.");
            }
            throw new IllegalStateException("Destino SIP invalido.");
        } catch (Throwable th) {
            // Undoes any ICE change made just above, and clears outgoingCall and micMuted, so a
            // failed invite leaves nothing behind.
            restoreIce();
            this.outgoingCall = false;
            this.micMuted = false;
            this.screen.showCallError("Falha ao chamar portaria: " + th.getMessage());
        }
    }

    public final void restoreIce() {
        try {
            // The flag is cleared before the core is touched, so a missing core or policy still
            // counts as restored and a second call does nothing.
            if (this.iceDisabledForDoor) {
                this.iceDisabledForDoor = false;
                Core core2 = this.core;
                if (core2 != null) {
                    NatPolicy natPolicy = core2.getNatPolicy();
                    if (natPolicy != null) {
                        natPolicy.setIceEnabled(true);
                        core2.setNatPolicy(natPolicy);
                    }
                }
            }
        } catch (Throwable th) {
            this.screen.log("android.linphone.door_call.ice_restore_failed " + th.getMessage());
        }
    }

    // Sends the door code as one DTMF string, then again digit by digit.
    public final void openDoor(boolean followUp) {
        // Uses findActiveCall rather than activeCall, so the code can also be sent over any other
        // call the core still holds that has not ended.
        Call findActiveCall = findActiveCall();
        if (findActiveCall == null) {
            this.screen.showCallError("Nao ha chamada ativa para abrir a porta.");
            return;
        }
        try {
            try {
                // A failure here is only logged. The digit-by-digit sequence below is still
                // scheduled.
                findActiveCall.sendDtmfs("512");
                this.screen.log("android.linphone.dtmfs.512.sent");
            } catch (Throwable th) {
                this.screen.log("android.linphone.dtmfs.512.failed " + th.getMessage());
            }
            int i2 = 0;
            int i3 = 0;
            // The bound 3 is the string's length. Each digit goes to a DtmfSender at 0, 220 and
            // 440 ms.
            while (i2 < 3) {
                char charAt = "512".charAt(i2);
                this.mainHandler.postDelayed(new DtmfSender(this, charAt), i3 * 220L);
                i2++;
                i3++;
            }
            this.screen.log("android.linphone.dtmf.512.sequence_scheduled");
            // followUp schedules a follow-up task 4 s after the code.
            if (followUp) {
                this.mainHandler.postDelayed(new DelayedCallTask(this, 1), 4000);
            }
        } catch (Throwable th2) {
            this.screen.showCallError("Falha ao enviar abertura: " + th2.getMessage());
        }
    }

    /**
     * With no call, only a log line is written and answering stays false.
     */
    public final void answerCall() {
        Call call = this.activeCall;
        if (call == null) {
            this.screen.log("android.linphone.answer.pending_no_call");
            return;
        }
        this.answering = true;
        routeAudio(call);
        try {
            Core core2 = this.core;
            // The params are built from the incoming call. If there is no core or the params are
            // null, the call is accepted with plain accept().
            CallParams createCallParams = core2 != null ? core2.createCallParams(call) : null;
            if (createCallParams != null) {
                createCallParams.setVideoEnabled(true);
            }
            if (createCallParams != null) {
                createCallParams.setAudioDirection(MediaDirection.SendRecv);
            }
            if (createCallParams != null) {
                // Video is enabled but receive-only, while audio goes both ways.
                createCallParams.setVideoDirection(MediaDirection.RecvOnly);
            }
            if (createCallParams != null) {
                int acceptWithParams = call.acceptWithParams(createCallParams);
                this.screen.log("android.linphone.answer.accept_with_params result=" + acceptWithParams + " video=" + createCallParams.isVideoEnabled());
            } else {
                int accept = call.accept();
                this.screen.log("android.linphone.answer.accept result=" + accept);
            }
            // Two state checks, at 350 ms and at 1200 ms, both carry the callGeneration that was
            // current when the call was answered.
            this.mainHandler.postDelayed(new CallStateCheckTask(this.callGeneration, this, call), 350);
            this.mainHandler.postDelayed(new CallStateCheckTask(this.callGeneration, this, call), 1200);
        } catch (Throwable th) {
            this.screen.showCallError("Falha ao atender chamada: " + th.getMessage());
        }
    }

    public final Call findActiveCall() {
        Call call = this.activeCall;
        // activeCall wins while it has not ended. Otherwise the first call in the core's list that
        // has not ended is returned, or null if none is left.
        if (call != null && !isCallEnded(call)) {
            return call;
        }
        Core core2 = this.core;
        if (core2 != null) {
            Call[] calls = core2.getCalls();
            if (calls != null) {
                for (Call candidate : calls) {
                    if (!isCallEnded(candidate)) {
                        return candidate;
                    }
                }
            }
        }
        return null;
    }

    public final void terminateCalls() {
        Call[] callsArr;
        List calls;
        Core core2 = this.core;
        // Collects only the calls that have not ended. A missing core or call array becomes an
        // empty list.
        if (core2 != null && (callsArr = core2.getCalls()) != null) {
            List<Call> arrayList = new ArrayList<>();
            for (Call call : callsArr) {
                if (!isCallEnded(call)) {
                    arrayList.add(call);
                }
            }
            calls = arrayList;
        } else {
            calls = null;
        }
        if (calls == null) {
            calls = Collections.emptyList();
        }
        // With no call left that has not ended, terminate is still tried on activeCall. Any error
        // there is ignored.
        if (calls.isEmpty()) {
            Call call2 = this.activeCall;
            if (call2 != null) {
                try {
                    call2.terminate();
                } catch (Throwable th) {
                }
            }
        } else {
            for (Call call3 : (List<Call>) calls) {
                try {
                    // A call that is still ringing in is declined as Busy instead of being
                    // terminated. Each call has its own try, so one failure doesn't stop the rest.
                    if (call3.getState() == Call.State.IncomingReceived) {
                        call3.decline(Reason.Busy);
                    } else {
                        call3.terminate();
                    }
                } catch (Throwable th2) {
                }
            }
        }
    }

    public final void restartSession() {
        // Set before terminating, so callbacks that arrive during the teardown can see that the
        // hangup was asked for.
        this.hangupRequested = true;
        try {
            terminateCalls();
        } catch (Throwable th) {
        }
        // Runs even if terminateCalls throws, and then posts the tasks with codes 2 and 3 at 450
        // ms and 1250 ms.
        resetCallState();
        this.mainHandler.postDelayed(new DelayedCallTask(this, 2), 450);
        this.mainHandler.postDelayed(new DelayedCallTask(this, 3), 1250);
    }

    public final void resetCallState() {
        // Cancels only the timeout task. pendingTask is left untouched.
        DelayedCallTask delayedCallTask = this.callTimeoutTask;
        if (delayedCallTask != null) {
            this.mainHandler.removeCallbacks(delayedCallTask);
        }
        this.callTimeoutTask = null;
        this.activeCall = null;
        this.outgoingCall = false;
        this.micMuted = false;
        this.autoAnswerPending = false;
        this.answering = false;
        Core core2 = this.core;
        if (core2 != null) {
            // The core microphone is switched back on, matching micMuted being reset to false
            // above.
            core2.setMicEnabled(true);
        }
        // Also increments callGeneration, which ends state checks that were scheduled earlier.
        releaseAudio();
    }

    public final void cancelPendingTask() {
        DelayedCallTask delayedCallTask = this.pendingTask;
        if (delayedCallTask != null) {
            this.mainHandler.removeCallbacks(delayedCallTask);
        }
        this.pendingTask = null;
    }

    /**
     * Mutes in two places, the core microphone and the call, and keeps the choice in micMuted so
     * that routeAudio respects it. Errors are ignored.
     */
    public final void setMuted(boolean muted) {
        this.micMuted = muted;
        try {
            Core core2 = this.core;
            if (core2 != null) {
                core2.setMicEnabled(!muted);
            }
            Call call = this.activeCall;
            if (call != null) {
                call.setMicrophoneMuted(muted);
            }
        } catch (Throwable th) {
        }
    }

    public final void routeAudio(Call call) {
        // Sets the Android and core-level routes first, then reattaches the video views, and only
        // then applies the per-call devices.
        setupAudioRoute();
        attachVideoWindows(this.core);
        try {
            Core core2 = this.core;
            AudioDevice audioDevice = null;
            if (core2 != null) {
                AudioDevice[] devices = core2.getAudioDevices();
                if (devices != null) {
                    // Takes the first device whose type name contains "Speaker". The search below
                    // takes the first one containing "Microphone".
                    for (AudioDevice audioDevice4 : devices) {
                        String name = audioDevice4.getType().name();
                        if (StringUtils.contains(name, "Speaker")) {
                            audioDevice = audioDevice4;
                            break;
                        }
                    }
                }
            }
            AudioDevice audioDevice2 = null;
            if (core2 != null) {
                AudioDevice[] devices2 = core2.getAudioDevices();
                if (devices2 != null) {
                    for (AudioDevice audioDevice5 : devices2) {
                        String name2 = audioDevice5.getType().name();
                        if (StringUtils.contains(name2, "Microphone")) {
                            audioDevice2 = audioDevice5;
                            break;
                        }
                    }
                }
            }
            // With a null call, only the core-level routing from setupAudioRoute applies.
            if (audioDevice != null && call != null) {
                call.setOutputAudioDevice(audioDevice);
            }
            if (audioDevice2 != null && call != null) {
                call.setInputAudioDevice(audioDevice2);
            }
            // A mute set through setMuted is kept. The microphone is switched on only when the
            // user has not muted it.
            if (!this.micMuted) {
                if (core2 != null) {
                    core2.setMicEnabled(true);
                }
                if (call != null) {
                    call.setMicrophoneMuted(false);
                }
            }
            String outName = "none";
            if (audioDevice != null) {
                AudioDevice.Type type = audioDevice.getType();
                if (type != null) {
                    String name3 = type.name();
                    if (name3 != null) {
                        outName = name3;
                    }
                }
            }
            String inName = "none";
            if (audioDevice2 != null) {
                AudioDevice.Type type2 = audioDevice2.getType();
                if (type2 != null) {
                    String name4 = type2.name();
                    if (name4 != null) {
                        inName = name4;
                    }
                }
            }
            // Writes a line such as "out=Speaker in=Microphone videoView=true", with "none" when
            // no device was found.
            this.screen.log("android.linphone.media route out=" + outName + " in=" + inName + " videoView=" + (this.remoteVideoView != null));
        } catch (Throwable th) {
            this.screen.log("android.linphone.media.prepare_failed " + th.getMessage());
        }
    }

    public final void setupAudioRoute() {
        try {
            // Order matters: focus is requested first, then communication mode, then the Android
            // speaker route, then the core devices.
            requestAudioFocus();
            // releaseAudio undoes this only while the mode is still MODE_IN_COMMUNICATION.
            this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            routeToSpeakerDevice();
            // speakerOn records that this manager turned the speakerphone on, so releaseAudio
            // turns it off only in that case.
            this.audioManager.setSpeakerphoneOn(true);
            this.speakerOn = true;
            Core core2 = this.core;
            AudioDevice audioDevice = null;
            if (core2 != null) {
                AudioDevice[] devices = core2.getAudioDevices();
                if (devices != null) {
                    for (AudioDevice audioDevice3 : devices) {
                        String name = audioDevice3.getType().name();
                        if (StringUtils.contains(name, "Speaker")) {
                            audioDevice = audioDevice3;
                            break;
                        }
                    }
                }
            }
            AudioDevice audioDevice2 = null;
            if (core2 != null) {
                AudioDevice[] devices2 = core2.getAudioDevices();
                if (devices2 != null) {
                    for (AudioDevice audioDevice4 : devices2) {
                        String name2 = audioDevice4.getType().name();
                        if (StringUtils.contains(name2, "Microphone")) {
                            audioDevice2 = audioDevice4;
                            break;
                        }
                    }
                }
            }
            // A non-null device implies core2 was non-null, so these calls cannot fail on a null
            // core.
            if (audioDevice != null) {
                core2.setOutputAudioDevice(audioDevice);
            }
            if (audioDevice2 != null) {
                core2.setInputAudioDevice(audioDevice2);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Only "preview" selects the preview view. Any other name sets the remote view. role must be
     * non-null.
     */
    public final void attachVideoView(TextureView textureView, String role) {
        if (role.equals("preview")) {
            this.previewView = textureView;
        } else {
            this.remoteVideoView = textureView;
        }
        try {
            attachVideoWindows(this.core);
        } catch (Throwable th) {
            this.screen.log("android.linphone.video.attach_failed " + th.getMessage());
        }
    }

    /**
     * The stored views are passed even when they are null, so a view cleared earlier is also
     * cleared on the core.
     */
    public final void attachVideoWindows(Core core2) {
        if (core2 == null) {
            return;
        }
        try {
            core2.setNativeVideoWindowId(this.remoteVideoView);
            core2.setNativePreviewWindowId(this.previewView);
        } catch (Throwable th) {
            this.screen.log("android.linphone.video.attach_failed " + th.getMessage());
        }
    }

    public final void requestAudioFocus() {
        try {
            if (this.audioFocusRequest == null) {
                // Built once and reused, so abandonAudioFocusRequest receives the same object.
                this.audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION).setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build()).setAcceptsDelayedFocusGain(false).setOnAudioFocusChangeListener(new AudioFocusListener(this)).build();
            }
            // The result of the focus request is not checked, so routing goes ahead even if focus
            // is denied.
            this.audioManager.requestAudioFocus(this.audioFocusRequest);
        } catch (Throwable th) {
            this.screen.log("android.audio.focus_failed " + th.getMessage());
        }
    }

    public final void releaseAudio() {
        // Incremented first, so the generation changes even if focus release or mode reset fails
        // later.
        this.callGeneration++;
        try {
            AudioFocusRequest audioFocusRequest2 = this.audioFocusRequest;
            if (audioFocusRequest2 != null) {
                this.audioManager.abandonAudioFocusRequest(audioFocusRequest2);
            }
        } catch (Throwable th) {
        }
        try {
            // Communication devices exist from Android S on. Older versions rely only on the
            // speakerphone and mode reset below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                this.audioManager.clearCommunicationDevice();
            }
            if (this.speakerOn) {
                this.audioManager.setSpeakerphoneOn(false);
                this.speakerOn = false;
            }
            // The mode is changed only if it is still in communication, so a mode that something
            // else has set since then is left alone.
            if (this.audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                this.audioManager.setMode(AudioManager.MODE_NORMAL);
                this.screen.log("android.audio.mode_released");
            }
        } catch (Throwable th2) {
            this.screen.log("android.audio.release_failed " + th2.getMessage());
        }
    }

    public final void routeToSpeakerDevice() {
        // Before Android S this does nothing. setupAudioRoute then relies only on
        // setSpeakerphoneOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                Iterable<AudioDeviceInfo> availableCommunicationDevices = this.audioManager.getAvailableCommunicationDevices();
                AudioDeviceInfo audioDeviceInfo = null;
                for (AudioDeviceInfo audioDeviceInfo2 : availableCommunicationDevices) {
                    // The first built-in speaker is used.
                    if (audioDeviceInfo2.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                        audioDeviceInfo = audioDeviceInfo2;
                        break;
                    }
                }
                // When no built-in speaker is listed, the communication device is left unchanged
                // and no log line is written.
                if (audioDeviceInfo != null) {
                    this.audioManager.setCommunicationDevice(audioDeviceInfo);
                    this.screen.log("android.audio.communication_device speaker");
                }
            } catch (Throwable th) {
                this.screen.log("android.audio.communication_device_failed " + th.getMessage());
            }
        }
    }
}
