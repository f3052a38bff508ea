package n1;

import coroutine.context.ContextElement;
import coroutine.context.ContextKey;
import coroutine.context.CoroutineContext;
import coroutine.context.EmptyCoroutineContext;

import java.util.Objects;

/** get and minusKey of a single context element. */
public final class i_2 {

    public static ContextElement y(ContextElement element, ContextKey key) {
        return Objects.equals(element.getKey(), key) ? element : null;
    }

    public static CoroutineContext I(ContextElement element, ContextKey key) {
        return Objects.equals(element.getKey(), key) ? EmptyCoroutineContext.INSTANCE : element;
    }
}
