/*
 * Suspend lambda that stores one fixed string under one fixed key in a PreferencesMap. create
 * gives a fresh copy with the map as receiver, and invoke does the same and then runs the body
 * synchronously, returning Unit.
 */
package app.pigeon;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import app.bridge.FoldOperation;
import prefs.PreferencesKey;
import prefs.PreferencesMap;

public final class SetStringContinuation extends SuspendLambda implements FoldOperation {
    public Object receiver;
    public final PreferencesKey key;
    public final String value;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SetStringContinuation setStringContinuation = (SetStringContinuation) create((PreferencesMap) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        setStringContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SetStringContinuation setStringContinuation = new SetStringContinuation(this.key, this.value, continuation);
        setStringContinuation.receiver = obj;
        return setStringContinuation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        PreferencesMap preferencesMap = (PreferencesMap) this.receiver;
        // A failure result is rethrown here, before the map is touched.
        kotlin.ResultKt.throwOnFailure(result);
        preferencesMap.set(this.key, this.value);
        return Unit.INSTANCE;
    }

    public SetStringContinuation(PreferencesKey preferencesKey, String str, Continuation continuation) {
        // Arity 2: the map receiver and the continuation.
        super(2, continuation);
        this.key = preferencesKey;
        this.value = str;
    }
}
