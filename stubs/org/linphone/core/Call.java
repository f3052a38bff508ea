// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

/**
 * One call. Local moves (accept, decline, terminate) and the driving members (remoteAnswers,
 * remoteHangsUp, receiveVideo, fails) change its state and tell the core's listeners.
 */
public class Call {

    /**
     * Fewer states than Linphone's, which also has Paused, Resuming and Updating, among others.
     */
    public enum State {
        IncomingReceived,
        OutgoingInit,
        OutgoingProgress,
        OutgoingRinging,
        Connected,
        StreamsRunning,
        End,
        Error,
        Released
    }

    public enum Status {
        Success,
        Aborted,
        Missed,
        Declined,
        AcceptedElsewhere
    }

    public enum Dir {
        Outgoing,
        Incoming
    }

    private final Core core;
    private final Dir dir;
    private final Address remoteAddress;
    private final CallLog callLog;
    private final StringBuilder sentDtmfs = new StringBuilder();
    private CallParams params;
    private State state;
    private long connectedAt;
    private long endedAt;
    private boolean microphoneMuted;
    private AudioDevice inputAudioDevice;
    private AudioDevice outputAudioDevice;

    Call(Core core, Dir dir, Address remoteAddress, CallParams params) {
        this.core = core;
        this.dir = dir;
        this.remoteAddress = remoteAddress;
        this.params = params;
        // Until the call connects, an end counts as missed (incoming) or aborted (outgoing).
        this.callLog = new CallLog(dir == Dir.Incoming ? Status.Missed : Status.Aborted);
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public CallParams getCurrentParams() {
        return params;
    }

    // Whole seconds since the call connected, 0 if it never did; frozen once it ends.
    public int getDuration() {
        if (connectedAt == 0) {
            return 0;
        }
        long until = endedAt != 0 ? endedAt : System.currentTimeMillis();
        return (int) ((until - connectedAt) / 1000);
    }

    // Connected then StreamsRunning; -1 unless the call is ringing in.
    public int accept() {
        if (state != State.IncomingReceived) {
            return -1;
        }
        connect();
        return 0;
    }

    public int acceptWithParams(CallParams params) {
        if (state != State.IncomingReceived) {
            return -1;
        }
        if (params != null) {
            this.params = params;
        }
        connect();
        return 0;
    }

    // End then Released; does nothing once the call has ended.
    public void terminate() {
        if (isOver()) {
            return;
        }
        end(State.End, "Call terminated");
    }

    /**
     * The reason is ignored in this stub; Linphone sends it to the far end in the decline answer,
     * so Busy, for example, tells the caller the line is busy.
     */
    public void decline(Reason reason) {
        if (isOver()) {
            return;
        }
        callLog.status = Status.Declined;
        end(State.End, "Call declined");
    }

    public void setMicrophoneMuted(boolean muted) {
        this.microphoneMuted = muted;
    }

    public boolean isMicrophoneMuted() {
        return microphoneMuted;
    }

    /**
     * Only stored in this stub and never read; Linphone switches the call's audio to the given
     * device.
     */
    public void setInputAudioDevice(AudioDevice device) {
        this.inputAudioDevice = device;
    }

    public void setOutputAudioDevice(AudioDevice device) {
        this.outputAudioDevice = device;
    }

    public int sendDtmf(char dtmf) {
        sentDtmfs.append(dtmf);
        return 0;
    }

    public int sendDtmfs(String dtmfs) {
        if (dtmfs == null) {
            return -1;
        }
        sentDtmfs.append(dtmfs);
        return 0;
    }

    // Everything sent through sendDtmf and sendDtmfs, in order.
    public String getSentDtmfs() {
        return sentDtmfs.toString();
    }

    /**
     * Empty in this stub; Linphone asks the far end for a new full video frame.
     */
    public void sendVfuRequest() {
    }

    /**
     * Driving member: the far end answers an outgoing call, giving Connected then StreamsRunning.
     */
    public void remoteAnswers() {
        if (dir != Dir.Outgoing || isOver() || connectedAt != 0) {
            return;
        }
        connect();
    }

    /**
     * Driving member: the far end hangs up with the given call log status, giving End then
     * Released.
     */
    public void remoteHangsUp(Status status) {
        if (isOver()) {
            return;
        }
        if (status != null) {
            callLog.status = status;
        }
        end(State.End, "Call ended by the remote party");
    }

    /**
     * Driving member: video of the given size is received on this call.
     */
    public void receiveVideo(int width, int height) {
        if (params == null) {
            params = new CallParams();
        }
        params.receivedVideoDefinition = new VideoDefinition(width, height);
    }

    /**
     * Driving member: the call fails with the given message, giving Error then Released.
     */
    public void fails(String message) {
        if (isOver()) {
            return;
        }
        end(State.Error, message);
    }

    void changeState(State state, String message) {
        this.state = state;
        if (state == State.Released) {
            core.removeCall(this);
        }
        core.notifyCallState(this, state, message);
    }

    private void connect() {
        connectedAt = System.currentTimeMillis();
        callLog.status = Status.Success;
        changeState(State.Connected, "Connected");
        // A listener may have ended the call while it was told about Connected.
        if (state == State.Connected) {
            changeState(State.StreamsRunning, "Streams running");
        }
    }

    private void end(State endState, String message) {
        endedAt = System.currentTimeMillis();
        changeState(endState, message);
        if (state != State.Released) {
            changeState(State.Released, "Call released");
        }
    }

    private boolean isOver() {
        return state == State.End || state == State.Error || state == State.Released;
    }
}
