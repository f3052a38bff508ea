/*
 * Turns platform-view creation arguments into a VideoPlatformView bound to the shared
 * SipDoorManager.
 */
package app.call.ui;

import android.content.Context;

import app.bridge.Codec;

import java.util.Map;

/**
 * Creates video platform views; the role comes from the creation arguments
 * and defaults to "remote".
 */
public final class VideoViewFactory {
    public final Codec codec;
    public final SipDoorManager controller;

    public VideoViewFactory(SipDoorManager controller) {
        Codec codec = Codec.INSTANCE;
        this.codec = codec;
        this.controller = controller;
    }

    /**
     * Reads "role" from a Map argument. For example {"role": "preview"} gives a
     * CaptureTextureView. Arguments that are not a Map, lack the key or hold a non-String such as
     * 5 all fall back to "remote".
     */
    public final VideoPlatformView create(Context context, Object args) {
        String role = null;
        Map map = null;
        if (args instanceof Map) {
            map = (Map) args;
        }
        Object value;
        if (map != null) {
            value = map.get("role");
        } else {
            value = null;
        }
        if (value instanceof String) {
            role = (String) value;
        }
        if (role == null) role = "remote";
        return new VideoPlatformView(context, controller, role);
    }
}
