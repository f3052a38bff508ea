/*
 * Suspension frame for IndexedCollector.resume. It holds the last resume result and the state
 * label, and hands itself back to the owner when the coroutine resumes.
 */
package app.pigeon;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AwaitBoxContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final IndexedCollector owner;

    public AwaitBoxContinuation(IndexedCollector indexedCollector, ContinuationImpl baseContinuation) {
        super(baseContinuation);
        this.owner = indexedCollector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label is the Kotlin state-machine convention for flagging a
        // resumption before re-entering the owner with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resume(null, this);
    }
}
