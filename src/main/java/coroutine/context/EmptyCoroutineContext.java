/*
 * Singleton context with no elements: lookups return null, fold returns its initial value
 * untouched, plus returns the other context and minusKey returns itself.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public ContextElement get(ContextKey key) {
        return null;
    }

    @Override
    public Object fold(Object r, Function2 operation) {
        return r;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return context;
    }

    @Override
    public CoroutineContext minusKey(ContextKey key) {
        return this;
    }

    /**
     * Deserialization resolves to INSTANCE, which keeps the identity comparisons with
     * EmptyCoroutineContext.INSTANCE in plus and minusKey correct.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
