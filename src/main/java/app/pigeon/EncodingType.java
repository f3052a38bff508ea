/*
 * Tags how a stored string list was encoded. code gives each constant a fixed integer from 0 to 2.
 */
package app.pigeon;

public enum EncodingType {
    PLATFORM_ENCODED(0),
    JSON_ENCODED(1),
    UNEXPECTED_STRING(2);

    public static final app.bridge.Codec DEFAULT_CODEC = app.bridge.Codec.INSTANCE;
    public final int code;

    EncodingType(int i) {
        this.code = i;
    }
}
