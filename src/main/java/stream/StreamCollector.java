/*
 * Defines the receiving end of a Stream, called once for each emitted value.
 */
package stream;

import kotlin.coroutines.Continuation;

/** Takes the values of a Stream; resume is the emit, and may suspend. */
public interface StreamCollector {
    Object resume(Object value, Continuation continuation);
}
