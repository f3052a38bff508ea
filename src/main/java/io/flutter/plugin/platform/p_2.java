package io.flutter.plugin.platform;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public final class p_2 {

    /** Routes call audio to the device (API 31 and above). */
    public static void o(AudioManager audioManager, AudioDeviceInfo device) {
        audioManager.setCommunicationDevice(device);
    }
}
