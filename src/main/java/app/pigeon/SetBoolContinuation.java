package app.pigeon;

import async.SuspendBlock;
import await.Resumable;
import base.VoidResult;
import app.bridge.FoldOperation;
import prefs.PreferencesKey;
import prefs.PreferencesMap;

/**
 * Writes one boolean under a fixed key into the PreferencesMap it is bound to.
 */
public final class SetBoolContinuation extends SuspendBlock implements FoldOperation {
    public Object receiver;
    public final PreferencesKey key;
    public final boolean value;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs on a fresh copy bound to the map and always returns VoidResult.
        SetBoolContinuation setBoolContinuation = (SetBoolContinuation) create((PreferencesMap) obj, (Resumable) obj2);
        VoidResult unit = VoidResult.INSTANCE;
        setBoolContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Resumable create(Object obj, Resumable continuation) {
        // Key and value are carried over so this instance works as a reusable template.
        SetBoolContinuation setBoolContinuation = new SetBoolContinuation(this.key, this.value, continuation);
        setBoolContinuation.receiver = obj;
        return setBoolContinuation;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        PreferencesMap preferencesMap = (PreferencesMap) this.receiver;
        util.AppUtils.checkResult(result);
        // The value is stored boxed as a Boolean.
        preferencesMap.set(this.key, Boolean.valueOf(this.value));
        return VoidResult.INSTANCE;
    }

    public SetBoolContinuation(PreferencesKey preferencesKey, boolean z, Resumable continuation) {
        super(2, continuation);
        this.key = preferencesKey;
        this.value = z;
    }
}
