/*
 * Turns a stream of preference maps into a stream of single values: it looks up one key in each
 * map and emits the result downstream. The mode only picks which continuation class wraps the
 * caller's continuation, so a frame can be recognised when it re-enters. The emitted value is the
 * same in every mode.
 */
package app.pigeon;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import prefs.PreferencesKey;
import prefs.PreferencesMap;
import stream.StreamCollector;

/**
 * Passes on, from each PreferencesMap it receives, the entry under key. Modes 0 to 3 resume
 * through AwaitCache, AwaitOwner, AwaitShared and AwaitStore frames.
 */
public final class CollectorWrapper implements StreamCollector {
    public final StreamCollector downstream;
    public final PreferencesKey key;
    public final int mode;

    public CollectorWrapper(StreamCollector downstream, PreferencesKey key, int mode) {
        this.downstream = downstream;
        this.key = key;
        this.mode = mode;
    }

    @Override
    public final Object resume(Object value, Continuation continuation) {
        ContinuationImpl frame;
        ContinuationImpl completion = (ContinuationImpl) continuation;
        // Each case first checks whether it is being re-entered with its own frame type and a
        // negative label. If so, it rethrows any stored failure and finishes. Otherwise it builds
        // a fresh frame with label 1 around the caller's continuation.
        switch (mode) {
            case 0:
                if (continuation instanceof AwaitCacheContinuation resumed && resumed.label < 0) {
                    ResultKt.throwOnFailure(resumed.result);
                    return Unit.INSTANCE;
                }
                AwaitCacheContinuation cache = new AwaitCacheContinuation(this, completion);
                cache.label = 1;
                frame = cache;
                break;
            case 1:
                if (continuation instanceof AwaitOwnerContinuation resumed && resumed.label < 0) {
                    ResultKt.throwOnFailure(resumed.result);
                    return Unit.INSTANCE;
                }
                AwaitOwnerContinuation owner = new AwaitOwnerContinuation(this, completion);
                owner.label = 1;
                frame = owner;
                break;
            case 2:
                if (continuation instanceof AwaitSharedContinuation resumed && resumed.label < 0) {
                    ResultKt.throwOnFailure(resumed.result);
                    return Unit.INSTANCE;
                }
                AwaitSharedContinuation shared = new AwaitSharedContinuation(this, completion);
                shared.label = 1;
                frame = shared;
                break;
            default:
                if (continuation instanceof AwaitStoreContinuation resumed && resumed.label < 0) {
                    ResultKt.throwOnFailure(resumed.result);
                    return Unit.INSTANCE;
                }
                AwaitStoreContinuation store = new AwaitStoreContinuation(this, completion);
                store.label = 1;
                frame = store;
                break;
        }
        // Emits map.get(key) downstream with the new frame as its continuation, so a suspended
        // downstream resumes through that frame.
        Object emitted = downstream.resume(((PreferencesMap) value).get(key), frame);
        // COROUTINE_SUSPENDED is passed up unchanged so the caller suspends too. Any other result
        // means the emit finished, and Unit is returned.
        return emitted == CoroutineSingletons.COROUTINE_SUSPENDED ? emitted : Unit.INSTANCE;
    }
}
