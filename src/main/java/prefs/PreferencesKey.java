/*
 * Names a preference entry. Equality and hash come from the name alone, so two keys built from the
 * same string find the same map entry; the constructor rejects a null name.
 */
package prefs;

public final class PreferencesKey {
    public final String name;

    public PreferencesKey(String name) {
        name.getClass();
        this.name = name;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PreferencesKey)) {
            return false;
        }
        return java.util.Objects.equals(this.name, ((PreferencesKey) obj).name);
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
