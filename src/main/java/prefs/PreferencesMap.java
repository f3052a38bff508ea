/*
 * Holds preference values keyed by PreferencesKey in insertion order, with writes gated by a
 * MutationGuard. set copies incoming byte arrays and sets, and get and toMap copy byte arrays on
 * the way out, so no stored array is shared with a caller. equals and hashCode treat byte arrays
 * by content, so equal bytes held in separate arrays compare equal.
 */
package prefs;

import collections.Collections2;
import collections.Lists;
import collections.MapBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lang.Preconditions;

import tuple.Pair;

public final class PreferencesMap {
    public final LinkedHashMap entries;
    public final MutationGuard mutationGuard;

    /**
     * Uses the given map itself as storage, without copying it.
     */
    public PreferencesMap(LinkedHashMap copy, boolean isMutable) {
        this.entries = copy;
        this.mutationGuard = new MutationGuard(isMutable);
    }

    public final Map toMap() {
        Iterable iterable = this.entries.entrySet();
        // Capacity comes from MapBuilder.capacityFor of the entry count and is raised to at least
        // 16.
        int capacity = MapBuilder.capacityFor(Lists.sizeOrDefault(iterable));
        int initialCapacity = capacity < 16 ? 16 : capacity;
        Map map = new LinkedHashMap<>(initialCapacity);
        for (Map.Entry entry : (Iterable<Map.Entry>) iterable) {
            Object value = entry.getValue();
            Pair pair;
            // Byte arrays are copied so callers cannot change the stored values.
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                pair = new Pair(entry.getKey(), Arrays.copyOf(bytes, bytes.length));
            } else {
                pair = new Pair(entry.getKey(), entry.getValue());
            }
            map.put(pair.first, pair.second);
        }
        // Returns a read-only view of a fresh map, so changes through it cannot reach entries.
        Map result = Collections.unmodifiableMap(map);
        result.getClass();
        return result;
    }

    /**
     * Returns quietly while the guard is open. Once it is closed, every set call reaches Preconditions.error.
     */
    public final void checkMutable() {
        if (!this.mutationGuard.closed.get()) {
            return;
        }
        Preconditions.error("Do mutate preferences once returned to DataStore.");
    }

    /**
     * Returns null for a missing key; a byte array comes back as a copy.
     */
    public final Object get(PreferencesKey key) {
        key.getClass();
        Object value = this.entries.get(key);
        if (value instanceof byte[]) {
            byte[] value2 = (byte[]) value;
            return Arrays.copyOf(value2, value2.length);
        }
        return value;
    }

    public final void set(PreferencesKey key, Object value) {
        checkMutable();
        // A null value removes the key, so no null is ever stored.
        if (value == null) {
            this.entries.remove(key);
            return;
        }
        // Sets are copied into an insertion-ordered set and wrapped read-only, so later changes to
        // the caller's set do not show here.
        if (value instanceof Set) {
            Object copied = new LinkedHashSet<>((Set) value);
            Set set = Collections.unmodifiableSet((Set) copied);
            set.getClass();
            this.entries.put(key, set);
            return;
        }
        if (value instanceof byte[]) {
            byte[] value2 = (byte[]) value;
            this.entries.put(key, Arrays.copyOf(value2, value2.length));
            return;
        }
        this.entries.put(key, value);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean same;
        if (!(obj instanceof PreferencesMap)) {
            return false;
        }
        LinkedHashMap<PreferencesKey, Object> map = ((PreferencesMap) obj).entries;
        LinkedHashMap<PreferencesKey, Object> map2 = this.entries;
        // The same backing map is equal without comparing entries.
        if (map != map2) {
            if (map.size() != map2.size()) {
                return false;
            }
            // Values are never null, because set removes a key given null, so a null lookup here
            // means the key is missing. Example: maps each holding k mapped to a separate array
            // {1, 2} are equal, since Arrays.equals compares contents; an array against a
            // non-array value is unequal.
            if (!map.isEmpty()) {
                Iterator it = map.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    Object value = map2.get(entry.getKey());
                    if (value != null) {
                        Object value2 = entry.getValue();
                        if (value2 instanceof byte[]) {
                            same = (value instanceof byte[]) && Arrays.equals((byte[]) value2, (byte[]) value);
                        } else {
                            same = java.util.Objects.equals(value2, value);
                        }
                    } else {
                        same = false;
                    }
                    if (!same) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Sums value hashes only and ignores keys, so entry order does not matter; int overflow
        // wraps. Byte arrays hash by content to agree with equals. Example: values 3 and "x" give
        // 3 + 120 = 123.
        Iterator it = this.entries.entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Object value = ((Map.Entry) it.next()).getValue();
            i = (value instanceof byte[] ? Arrays.hashCode((byte[]) value) : value.hashCode()) + i;
        }
        return i;
    }

    @Override
    public final String toString() {
        // Prints each entry through EntryFormatter, with comma-newline separators between an
        // opening brace-newline and a closing newline-brace.
        return Collections2.joinToString(this.entries.entrySet(), ",\n", "{\n", "\n}", EntryFormatter.formatter, 24);
    }

    /**
     * Starts with an empty insertion-ordered map.
     */
    public PreferencesMap(boolean isMutable) {
        this(new LinkedHashMap(), isMutable);
    }
}
