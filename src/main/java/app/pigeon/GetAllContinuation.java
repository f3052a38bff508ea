/*
 * Suspension frame for PrefsStore.getAllSuspend. keys, map, iterator, key and mark hold that
 * method's locals while it is suspended.
 */
package app.pigeon;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import prefs.PreferencesKey;

public final class GetAllContinuation extends ContinuationImpl {
    public Set keys;
    public Map map;
    public Iterator iterator;
    public PreferencesKey key;
    public int mark;
    public Object result;
    public int label;
    public final PrefsStore owner;

    public GetAllContinuation(PrefsStore prefsStore, ContinuationImpl baseContinuation) {
        super(baseContinuation);
        this.owner = prefsStore;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit on label flags a resumption, per the Kotlin convention, before
        // getAllSuspend is re-entered with this frame.
        this.label |= Integer.MIN_VALUE;
        return PrefsStore.getAllSuspend(this.owner, null, this);
    }
}
