/*
 * Stream decorator that runs its upstream with each downstream collector wrapped in a
 * CollectorWrapper bound to key. index selects the wrapper variant: 0, 1 and 2 pass through as
 * tags, and any other value maps to tag 3, so index 7 behaves like index 3.
 */
package app.pigeon;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import prefs.PreferencesKey;
import stream.Stream;
import stream.StreamCollector;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SafeFlowCollector implements Stream {
    /**
     * Wrapper variant selector; collect maps out-of-range values to 3.
     */
    public final int index;
    public final Stream upstream;
    /**
     * Preference key handed to every CollectorWrapper that collect creates.
     */
    public final PreferencesKey key;

    public SafeFlowCollector(Stream stream, PreferencesKey preferencesKey, int i) {
        this.index = i;
        this.upstream = stream;
        this.key = preferencesKey;
    }

    @Override
    public final Object collect(StreamCollector streamCollector, Continuation continuation) {
        Object collect;
        switch (this.index) {
            case 0:
                collect = this.upstream.collect(new CollectorWrapper(streamCollector, this.key, 0), continuation);
                // The suspend marker must pass through so the caller suspends; any completed
                // result becomes Unit.
                if (collect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    collect = Unit.INSTANCE;
                }
                return collect;
            case 1:
                collect = this.upstream.collect(new CollectorWrapper(streamCollector, this.key, 1), continuation);
                if (collect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    collect = Unit.INSTANCE;
                }
                return collect;
            case 2:
                collect = this.upstream.collect(new CollectorWrapper(streamCollector, this.key, 2), continuation);
                if (collect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    collect = Unit.INSTANCE;
                }
                return collect;
            default:
                collect = this.upstream.collect(new CollectorWrapper(streamCollector, this.key, 3), continuation);
                if (collect != CoroutineSingletons.COROUTINE_SUSPENDED) {
                    collect = Unit.INSTANCE;
                }
                return collect;
        }
    }
}
