/*
 * Copies a preferences store into an ordered name-to-value map, optionally filtered by an allow
 * list. It uses a suspend-style frame to hold the loop state.
 */
package app.pigeon;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import prefs.PreferencesKey;
import prefs.PreferencesMap;

/** The preferences of one store, read for getAll. */
public final class PrefsStore {
    public final PreferencesMap preferences;

    public PrefsStore(PreferencesMap preferences) {
        this.preferences = preferences;
    }

    /**
     * All entries as name to value, in stored order; only names in the allow list when one is
     * given. The loop state lives in the GetAllContinuation frame.
     */
    public static Object getAllSuspend(PrefsStore store, List allowList, Continuation continuation) {
        GetAllContinuation frame;
        if (continuation instanceof GetAllContinuation resumed && resumed.label < 0) {
            frame = resumed;
            // On re-entry the frame's sign bit is set. Subtracting Integer.MIN_VALUE clears it,
            // leaving the plain label before the loop continues from the saved iterator.
            frame.label -= Integer.MIN_VALUE;
            ResultKt.throwOnFailure(frame.result);
        } else {
            frame = new GetAllContinuation(store, (ContinuationImpl) continuation);
            // A set makes each name check a hash lookup and merges repeated names. Null means no
            // filter.
            frame.keys = allowList == null ? null : new LinkedHashSet(allowList);
            frame.map = new LinkedHashMap();
            frame.iterator = store.preferences.toMap().keySet().iterator();
        }
        while (frame.iterator.hasNext()) {
            frame.key = (PreferencesKey) frame.iterator.next();
            // Example: with allow list ["a"] and stored keys a and b, only a is copied. With a
            // null list, both are copied.
            if (frame.keys == null || frame.keys.contains(frame.key.name)) {
                frame.map.put(frame.key.name, store.preferences.get(frame.key));
            }
        }
        return frame.map;
    }
}
