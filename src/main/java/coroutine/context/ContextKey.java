package coroutine.context;

/** Identifies the kind of a context element. */
public interface ContextKey {
}
