/*
 * Receives Android audio focus changes and only logs the raw focus code through the manager's
 * screen, without changing playback.
 */
package app.call.ui;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final SipDoorManager manager;

    public AudioFocusListener(SipDoorManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        this.manager.screen.log("android.audio.focus_change " + focusChange);
    }
}
