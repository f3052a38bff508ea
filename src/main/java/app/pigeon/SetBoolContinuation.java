/*
 * Suspend lambda that writes one fixed boolean under one fixed key into a PreferencesMap. create
 * binds the map as receiver on a fresh copy, and invoke does the same and then runs the body
 * synchronously, returning Unit whatever the body gives.
 */
package app.pigeon;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import app.bridge.FoldOperation;
import prefs.PreferencesKey;
import prefs.PreferencesMap;

public final class SetBoolContinuation extends SuspendLambda implements FoldOperation {
    public Object receiver;
    public final PreferencesKey key;
    public final boolean value;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SetBoolContinuation setBoolContinuation = (SetBoolContinuation) create((PreferencesMap) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        setBoolContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SetBoolContinuation setBoolContinuation = new SetBoolContinuation(this.key, this.value, continuation);
        setBoolContinuation.receiver = obj;
        return setBoolContinuation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        PreferencesMap preferencesMap = (PreferencesMap) this.receiver;
        // Rethrows if the lambda was resumed with a failure, so nothing is written in that case.
        kotlin.ResultKt.throwOnFailure(result);
        preferencesMap.set(this.key, Boolean.valueOf(this.value));
        return Unit.INSTANCE;
    }

    public SetBoolContinuation(PreferencesKey preferencesKey, boolean z, Continuation continuation) {
        // Arity 2: the map receiver and the continuation.
        super(2, continuation);
        this.key = preferencesKey;
        this.value = z;
    }
}
