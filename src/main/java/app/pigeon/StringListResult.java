/*
 * Immutable pair of an encoded string value and the EncodingType that says how it was encoded.
 * Equality and hashing cover both fields.
 */
package app.pigeon;

public final class StringListResult {
    public final String jsonEncodedValue;
    public final EncodingType type;

    public StringListResult(String jsonEncodedValue, EncodingType encodingType) {
        this.jsonEncodedValue = jsonEncodedValue;
        this.type = encodingType;
    }

    @Override
    public final boolean equals(Object obj) {
        // Requires the exact class, then compares the string null-safely and the enum constant
        // through equals, which for enums is identity.
        if (obj == null || !obj.getClass().equals(StringListResult.class)) {
            return false;
        }
        if (this != obj) {
            StringListResult stringListResult = (StringListResult) obj;
            if (!java.util.Objects.equals(this.jsonEncodedValue, stringListResult.jsonEncodedValue) || !java.util.Objects.equals(this.type, stringListResult.type)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: with both fields null this gives StringListResult.class.hashCode()*31*31, since
        // each null contributes 0.
        return java.util.Objects.hashCode(this.type) + ((java.util.Objects.hashCode(this.jsonEncodedValue) + (StringListResult.class.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("StringListResult(jsonEncodedValue=");
        sb.append(this.jsonEncodedValue);
        sb.append(", type=");
        sb.append(this.type);
        sb.append(")");
        return sb.toString();
    }
}
