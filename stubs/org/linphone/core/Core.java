// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the application sets and tells its listeners, synchronously on the calling thread,
 * about the moves it makes itself. What the network would do comes from the driving members
 * (receiveCall here, and the driving members of Account and Call).
 */
public class Core {
    private final List<CoreListenerStub> listeners = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    // Calls leave this list when they are released.
    private final List<Call> calls = new ArrayList<>();
    private final PayloadType[] videoPayloadTypes = {new PayloadType("H264"), new PayloadType("VP8")};
    private final PayloadType[] audioPayloadTypes = {new PayloadType("PCMU"), new PayloadType("PCMA"), new PayloadType("opus"), new PayloadType("G722")};
    private final AudioDevice[] audioDevices = {new AudioDevice(AudioDevice.Type.Speaker), new AudioDevice(AudioDevice.Type.Earpiece), new AudioDevice(AudioDevice.Type.Microphone)};

    private boolean started;
    private boolean stopped;
    private Account defaultAccount;
    private NatPolicy natPolicy;
    private VideoActivationPolicy videoActivationPolicy = new VideoActivationPolicy();
    private Object nativeVideoWindowId;
    private Object nativePreviewWindowId;
    private AudioDevice inputAudioDevice;
    private AudioDevice outputAudioDevice;
    private boolean micEnabled = true;
    private boolean videoCaptureEnabled;
    private boolean videoDisplayEnabled;
    private boolean videoPreviewEnabled;
    private boolean ipv6Enabled;
    private boolean keepAliveEnabled;
    private boolean nativeRingingEnabled = true;
    private boolean networkReachable;

    Core() {
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    /**
     * Starts the core. Accounts added before with register enabled start registering now.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        stopped = false;
        for (Account account : new ArrayList<>(accounts)) {
            if (account.getParams() != null && account.getParams().registerEnabled) {
                account.changeState(RegistrationState.Progress, "Registration in progress");
            }
        }
    }

    /**
     * Terminates every call and marks the core stopped.
     */
    public void stop() {
        for (Call call : new ArrayList<>(calls)) {
            call.terminate();
        }
        started = false;
        stopped = true;
    }

    public void setVideoCaptureEnabled(boolean enabled) {
        this.videoCaptureEnabled = enabled;
    }

    public void setVideoDisplayEnabled(boolean enabled) {
        this.videoDisplayEnabled = enabled;
    }

    public void setVideoPreviewEnabled(boolean enabled) {
        this.videoPreviewEnabled = enabled;
    }

    public void setMicEnabled(boolean enabled) {
        this.micEnabled = enabled;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setIpv6Enabled(boolean enabled) {
        this.ipv6Enabled = enabled;
    }

    public void setKeepAliveEnabled(boolean enabled) {
        this.keepAliveEnabled = enabled;
    }

    public void setNativeRingingEnabled(boolean enabled) {
        this.nativeRingingEnabled = enabled;
    }

    public void setNetworkReachable(boolean reachable) {
        this.networkReachable = reachable;
    }

    // The same payload type objects on every call, so enabling one sticks.
    public PayloadType[] getVideoPayloadTypes() {
        // A fixed list of two, all disabled at first, in this stub; Linphone lists the video
        // codecs it supports.
        return videoPayloadTypes.clone();
    }

    public PayloadType[] getAudioPayloadTypes() {
        // A fixed list of four, all disabled at first, in this stub; Linphone lists the audio
        // codecs it supports.
        return audioPayloadTypes.clone();
    }

    public VideoActivationPolicy getVideoActivationPolicy() {
        return videoActivationPolicy;
    }

    public void setVideoActivationPolicy(VideoActivationPolicy policy) {
        this.videoActivationPolicy = policy;
    }

    /**
     * Only stored in this stub; Linphone draws the received video into this window.
     */
    public void setNativeVideoWindowId(Object windowId) {
        this.nativeVideoWindowId = windowId;
    }

    /**
     * Only stored in this stub; Linphone draws the local camera preview into this window.
     */
    public void setNativePreviewWindowId(Object windowId) {
        this.nativePreviewWindowId = windowId;
    }

    // A new policy, not yet in use until passed to setNatPolicy.
    public NatPolicy createNatPolicy() {
        return new NatPolicy();
    }

    public void setNatPolicy(NatPolicy policy) {
        this.natPolicy = policy;
    }

    // Null until a policy is set.
    public NatPolicy getNatPolicy() {
        return natPolicy;
    }

    public void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    public AccountParams createAccountParams() {
        return new AccountParams();
    }

    public Account createAccount(AccountParams params) {
        return new Account(this, params);
    }

    /**
     * Keeps the account. If its params have register enabled and the core is started, it goes to
     * Progress and the listeners are told.
     */
    public void addAccount(Account account) {
        if (accounts.contains(account)) {
            return;
        }
        accounts.add(account);
        if (started && account.getParams() != null && account.getParams().registerEnabled) {
            account.changeState(RegistrationState.Progress, "Registration in progress");
        }
    }

    // The account goes to Cleared and the listeners are told.
    public void removeAccount(Account account) {
        if (!accounts.remove(account)) {
            return;
        }
        if (defaultAccount == account) {
            defaultAccount = null;
        }
        account.changeState(RegistrationState.Cleared, "Registration cleared");
    }

    public void setDefaultAccount(Account account) {
        this.defaultAccount = account;
    }

    // Fresh params whatever the call: video disabled, audio and video SendRecv.
    public CallParams createCallParams(Call call) {
        // The call argument is ignored in this stub; in Linphone, passing a call gives params set
        // from that call's current ones.
        return new CallParams();
    }

    /**
     * Creates an outgoing call; listeners get OutgoingInit then OutgoingProgress.
     */
    public Call inviteAddressWithParams(Address address, CallParams params) {
        Call call = new Call(this, Call.Dir.Outgoing, address, params);
        calls.add(call);
        call.changeState(Call.State.OutgoingInit, "Starting outgoing call");
        if (call.getState() == Call.State.OutgoingInit) {
            call.changeState(Call.State.OutgoingProgress, "Outgoing call in progress");
        }
        return call;
    }

    public Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    // Speaker, Earpiece and Microphone, the same objects on every call.
    public AudioDevice[] getAudioDevices() {
        // A fixed list in this stub, unlike Linphone, where it lists the audio devices actually
        // found.
        return audioDevices.clone();
    }

    public void setInputAudioDevice(AudioDevice device) {
        this.inputAudioDevice = device;
    }

    public void setOutputAudioDevice(AudioDevice device) {
        this.outputAudioDevice = device;
    }

    /**
     * Driving member: a call comes in from the given address, which may carry a display name.
     * The call is added to getCalls() in IncomingReceived and the listeners are told.
     */
    public Call receiveCall(String fromAddress) {
        Address from = Address.parse(fromAddress);
        if (from == null) {
            throw new IllegalArgumentException("Invalid SIP address: " + fromAddress);
        }
        Call call = new Call(this, Call.Dir.Incoming, from, new CallParams());
        calls.add(call);
        call.changeState(Call.State.IncomingReceived, "Incoming call");
        return call;
    }

    void removeCall(Call call) {
        calls.remove(call);
    }

    void notifyRegistration(Account account, RegistrationState state, String message) {
        for (CoreListenerStub listener : new ArrayList<>(listeners)) {
            listener.onAccountRegistrationStateChanged(this, account, state, message);
        }
    }

    void notifyCallState(Call call, Call.State state, String message) {
        for (CoreListenerStub listener : new ArrayList<>(listeners)) {
            listener.onCallStateChanged(this, call, state, message);
        }
    }
}
