/*
 * Builds insertion-ordered maps from pairs, presized so that they never need a rehash.
 */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import tuple.Pair;

public final class MapBuilder {

    /** A map of the pairs, in their order; a later pair with the same key wins. */
    public static Map mapOf(Pair... pairs) {
        Map map = new LinkedHashMap(capacityFor(pairs.length));
        for (Pair pair : pairs) {
            // Putting a key a second time replaces its value but keeps its first position in the
            // order.
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** A hash map capacity that holds the given number of entries without growing. */
    public static int capacityFor(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            // Example: 12 entries give 12 / 0.75 + 1 = 17, enough at the default load factor of
            // 0.75.
            return (int) (expectedSize / 0.75f + 1.0f);
        }
        return Integer.MAX_VALUE;
    }
}
