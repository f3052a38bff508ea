/*
 * Emits a single stored value to whoever collects it, following the suspend-function protocol.
 * collect hands off to resume, which wraps the caller's continuation in an AwaitFlowContinuation
 * so that a suspended emit returns through it.
 */
package stream;

import app.pigeon.AwaitFlowContinuation;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** A Stream that emits the one value it holds. */
public final class SuspendSource implements Stream {
    public final Object value;

    public SuspendSource(Object value) {
        this.value = value;
    }

    @Override
    public final Object collect(StreamCollector collector, Continuation continuation) {
        return resume(collector, continuation);
    }

    /**
     * The suspend body: emits the value to the collector. AwaitFlowContinuation re-enters here,
     * with a null collector, once a suspended emit is resumed.
     */
    public final Object resume(Object collector, Continuation continuation) {
        // A negative label signals re-entry: a stored failure is rethrown, and otherwise the emit
        // is done.
        if (continuation instanceof AwaitFlowContinuation frame && frame.label < 0) {
            ResultKt.throwOnFailure(frame.result);
            return Unit.INSTANCE;
        }
        AwaitFlowContinuation frame = new AwaitFlowContinuation(this, (ContinuationImpl) continuation);
        frame.label = 1;
        Object emitted = ((StreamCollector) collector).resume(value, frame);
        // The suspend marker goes straight back to the caller; a finished emit yields Unit.
        return emitted == CoroutineSingletons.COROUTINE_SUSPENDED ? emitted : Unit.INSTANCE;
    }
}
