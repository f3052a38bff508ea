// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.mediastream.video.capture;

import android.content.Context;
import android.view.TextureView;

public class CaptureTextureView extends TextureView {

    /**
     * Only the Context constructor exists in this stub, so unlike the SDK class it cannot be
     * inflated from an XML layout.
     */
    public CaptureTextureView(Context context) {
        super(context);
    }
}
