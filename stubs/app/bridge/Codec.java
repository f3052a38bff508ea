// Stand-in for the Flutter host's standard message codec; the host encodes channel values, the
// app only names the codec.
package app.bridge;

public final class Codec {
    /**
     * No encode or decode methods in this stub, unlike Flutter's StandardMessageCodec.
     */
    public static final Codec INSTANCE = new Codec();
}
