/*
 * Forwards every value unchanged to another collector. It wraps the caller's continuation in an
 * AwaitBoxContinuation so that a suspended emit comes back through it.
 */
package app.pigeon;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import stream.StreamCollector;

/** Passes each value on to the downstream collector unchanged. */
public final class IndexedCollector implements StreamCollector {
    public final StreamCollector downstream;
    public final int index;

    public IndexedCollector(StreamCollector downstream, int index) {
        this.downstream = downstream;
        this.index = index;
    }

    /** AwaitBoxContinuation re-enters here once a suspended downstream is resumed. */
    @Override
    public final Object resume(Object value, Continuation continuation) {
        // A negative label marks re-entry after resumption: a stored failure is rethrown, and
        // otherwise the emit is complete.
        if (continuation instanceof AwaitBoxContinuation frame && frame.label < 0) {
            ResultKt.throwOnFailure(frame.result);
            return Unit.INSTANCE;
        }
        AwaitBoxContinuation frame = new AwaitBoxContinuation(this, (ContinuationImpl) continuation);
        frame.label = 1;
        Object emitted = downstream.resume(value, frame);
        // A suspension is passed up as is; a completed emit becomes Unit.
        return emitted == CoroutineSingletons.COROUTINE_SUSPENDED ? emitted : Unit.INSTANCE;
    }
}
