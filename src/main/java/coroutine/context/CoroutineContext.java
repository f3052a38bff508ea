/*
 * Keyed collection of context elements that can be looked up, reduced with fold, merged with plus
 * and shrunk with minusKey.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

public interface CoroutineContext {
    public ContextElement get(ContextKey key);

    public CoroutineContext minusKey(ContextKey key);

    public Object fold(Object r, Function2 operation);

    public CoroutineContext plus(CoroutineContext context);
}
