package app.pigeon;

public enum EncodingType {
    PLATFORM_ENCODED(0),
    JSON_ENCODED(1),
    UNEXPECTED_STRING(2);

    public static final codec.StandardCodec DEFAULT_CODEC = new codec.StandardCodec(29);
    /**
     * Fixed integer tag per constant; here it matches the declaration order.
     */
    public final int code;

    EncodingType(int i) {
        this.code = i;
    }
}
