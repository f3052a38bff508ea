/*
 * Suspension frame for SuspendSource.resume. It stores the resume result and the state label, then
 * re-enters the owner with itself when resumed.
 */
package app.pigeon;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import stream.SuspendSource;

public final class AwaitFlowContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final SuspendSource owner;

    public AwaitFlowContinuation(SuspendSource suspendSource, ContinuationImpl baseContinuation) {
        super(baseContinuation);
        this.owner = suspendSource;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Following the Kotlin state-machine convention, the sign bit marks this call as a
        // resumption before the owner runs again with this frame.
        this.label |= Integer.MIN_VALUE;
        return this.owner.resume(null, this);
    }
}
