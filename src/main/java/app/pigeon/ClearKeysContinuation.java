/*
 * Suspend lambda with two bodies, chosen by resumeCase. Case 0 edits a PreferencesMap: it removes
 * each key in a list, or clears every entry when the list is null. Case 1 is a CallState predicate
 * that is true only for a PendingCall whose rank is at most the argument's rank. create binds a
 * receiver to a fresh copy, and invoke runs that copy at once.
 */
package app.pigeon;

import java.util.List;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import callstate.CallState;
import callstate.PendingCall;
import app.bridge.FoldOperation;
import prefs.PreferencesKey;
import prefs.PreferencesMap;

public final class ClearKeysContinuation extends SuspendLambda implements FoldOperation {
    public Object receiver;
    public final int resumeCase;
    public final Object argument;

    /**
     * Case 0 runs the body only for its effect and returns Unit. Case 1 returns the Boolean that
     * invokeSuspend produces.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.resumeCase) {
            case 0:
                ClearKeysContinuation clearKeysContinuation = (ClearKeysContinuation) create((PreferencesMap) obj, (Continuation) obj2);
                Unit unit = Unit.INSTANCE;
                clearKeysContinuation.invokeSuspend(unit);
                return unit;
            default:
                return ((ClearKeysContinuation) create((CallState) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    /**
     * Copies argument and resumeCase into a new instance whose receiver is the map or state being
     * visited, leaving this instance unchanged.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.resumeCase) {
            case 0:
                ClearKeysContinuation clearKeysContinuation = new ClearKeysContinuation((List) this.argument, continuation, 0);
                clearKeysContinuation.receiver = obj;
                return clearKeysContinuation;
            default:
                ClearKeysContinuation clearKeysContinuation2 = new ClearKeysContinuation((CallState) this.argument, continuation, 1);
                clearKeysContinuation2.receiver = obj;
                return clearKeysContinuation2;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.resumeCase) {
            case 0:
                PreferencesMap preferencesMap = (PreferencesMap) this.receiver;
                // Rethrows if the lambda was resumed with a failure result, before any key is
                // touched.
                kotlin.ResultKt.throwOnFailure(result);
                Iterable<String> iterable = (List) this.argument;
                // A null list clears every key, while an empty list removes nothing.
                if (iterable != null) {
                    for (String str : iterable) {
                        str.getClass();
                        PreferencesKey preferencesKey = new PreferencesKey(str);
                        preferencesMap.checkMutable();
                        preferencesMap.entries.remove(preferencesKey);
                    }
                } else {
                    preferencesMap.checkMutable();
                    preferencesMap.entries.clear();
                }
                return Unit.INSTANCE;
            default:
                kotlin.ResultKt.throwOnFailure(result);
                CallState callState = (CallState) this.receiver;
                // Example: a PendingCall of rank 2 against an argument of rank 3 gives true, and
                // against rank 1 gives false. Any non-pending state gives false.
                return callState instanceof PendingCall ? callState.rank <= ((CallState) this.argument).rank : false;
        }
    }

    public ClearKeysContinuation(Object obj, Continuation continuation, int i) {
        // Arity 2: the receiver plus the continuation.
        super(2, continuation);
        this.resumeCase = i;
        this.argument = obj;
    }
}
