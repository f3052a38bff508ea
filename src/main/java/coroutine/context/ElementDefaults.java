/*
 * Gives a lone context element the lookup and removal of a context that holds only itself.
 */
package coroutine.context;

import java.util.Objects;

/** get and minusKey of a single context element. */
public final class ElementDefaults {

    public static ContextElement get(ContextElement element, ContextKey key) {
        // Objects.equals compares keys without throwing when either one is null.
        return Objects.equals(element.getKey(), key) ? element : null;
    }

    public static CoroutineContext minusKey(ContextElement element, ContextKey key) {
        return Objects.equals(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
    }
}
