// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

public class CallParams {
    private boolean videoEnabled;
    private MediaDirection audioDirection = MediaDirection.SendRecv;
    private MediaDirection videoDirection = MediaDirection.SendRecv;
    // Set by the call once video is received.
    VideoDefinition receivedVideoDefinition;

    CallParams() {
    }

    public void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setAudioDirection(MediaDirection direction) {
        this.audioDirection = direction;
    }

    public void setVideoDirection(MediaDirection direction) {
        this.videoDirection = direction;
    }

    public VideoDefinition getReceivedVideoDefinition() {
        return receivedVideoDefinition;
    }
}
