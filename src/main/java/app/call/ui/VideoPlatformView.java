package app.call.ui;

import android.content.Context;
import android.view.TextureView;

import org.linphone.mediastream.video.capture.CaptureTextureView;

/**
 * Per-platform-view wrapper that owns the underlying SIP video surface and
 * hands it to the controller together with its role on construction.
 */
public final class VideoPlatformView implements io.flutter.plugin.platform.PlatformView {

    public final SipDoorManager controller;
    public final String role;
    public final TextureView view;

    /**
     * The view is handed to the controller with its role during construction, so every created
     * view is attached immediately.
     */
    public VideoPlatformView(Context context, SipDoorManager controller, String role) {
        this.controller = controller;
        this.role = role;
        // Only "preview" gets a camera capture surface; every other role, including "remote", gets
        // a plain TextureView.
        this.view = role.equals("preview")
                ? new CaptureTextureView(context)
                : new TextureView(context);
        controller.attachVideoView(view, role);
    }
}
