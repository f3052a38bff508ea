/*
 * Lets a single element stand in wherever a whole coroutine context is expected.
 */
package coroutine.context;

/** An element of a context; it is itself a context that holds only itself. */
public interface ContextElement extends CoroutineContext {
    ContextKey getKey();
}
