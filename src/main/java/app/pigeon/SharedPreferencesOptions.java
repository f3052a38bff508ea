/*
 * Immutable value pairing a preferences file name with a flag for the data-store backend. Equality
 * and hashing use both fields.
 */
package app.pigeon;

public final class SharedPreferencesOptions {
    public final String fileName;
    public final boolean useDataStore;

    public SharedPreferencesOptions(String fileName, boolean useDataStore) {
        this.fileName = fileName;
        this.useDataStore = useDataStore;
    }

    @Override
    public final boolean equals(Object obj) {
        // Requires the exact class, then compares fileName null-safely and useDataStore by value.
        if (obj == null || !obj.getClass().equals(SharedPreferencesOptions.class)) {
            return false;
        }
        if (this != obj) {
            SharedPreferencesOptions sharedPreferencesOptions = (SharedPreferencesOptions) obj;
            if (!java.util.Objects.equals(this.fileName, sharedPreferencesOptions.fileName) || !java.util.Objects.equals(this.useDataStore, sharedPreferencesOptions.useDataStore)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: fileName null and useDataStore true give (C*31 + 0)*31 + 1231, where C is the
        // class hash and 1231 is the hash of Boolean.TRUE.
        return java.util.Objects.hashCode(this.useDataStore) + ((java.util.Objects.hashCode(this.fileName) + (SharedPreferencesOptions.class.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SharedPreferencesPigeonOptions(fileName=");
        sb.append(this.fileName);
        sb.append(", useDataStore=");
        sb.append(this.useDataStore);
        sb.append(")");
        return sb.toString();
    }
}
