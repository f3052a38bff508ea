package app.pigeon;

import async.SuspendBlock;
import await.Resumable;
import base.VoidResult;
import app.bridge.FoldOperation;
import prefs.PreferencesKey;
import prefs.PreferencesMap;

/**
 * Writes one string under a fixed key into the PreferencesMap it is bound to.
 */
public final class SetStringContinuation extends SuspendBlock implements FoldOperation {
    public Object receiver;
    public final PreferencesKey key;
    public final String value;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs on a fresh copy bound to the map and always returns VoidResult.
        SetStringContinuation setStringContinuation = (SetStringContinuation) create((PreferencesMap) obj, (Resumable) obj2);
        VoidResult unit = VoidResult.INSTANCE;
        setStringContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        // Key and value are carried over so this instance works as a reusable template.
        SetStringContinuation setStringContinuation = new SetStringContinuation(this.key, this.value, continuation);
        setStringContinuation.receiver = obj;
        return setStringContinuation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        PreferencesMap preferencesMap = (PreferencesMap) this.receiver;
        util.AppUtils.checkResult(result);
        preferencesMap.set(this.key, this.value);
        return VoidResult.INSTANCE;
    }

    public SetStringContinuation(PreferencesKey preferencesKey, String str, Resumable continuation) {
        super(2, continuation);
        this.key = preferencesKey;
        this.value = str;
    }
}
