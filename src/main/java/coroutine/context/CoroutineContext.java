package coroutine.context;

import app.bridge.p_2;

/**
 * A set of elements keyed by ContextKey. plus and minusKey return the resulting context.
 */
public interface CoroutineContext {
    public ContextElement get(ContextKey key);

    public CoroutineContext minusKey(ContextKey key);

    public Object fold(Object r, p_2 operation);

    public CoroutineContext plus(CoroutineContext context);
}
