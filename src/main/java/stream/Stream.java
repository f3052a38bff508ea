/*
 * Defines a flow source whose collect pushes values into a collector and may suspend.
 */
package stream;

import kotlin.coroutines.Continuation;

/** A cold flow of values: collect suspends while the collector takes them. */
public interface Stream {
    Object collect(StreamCollector collector, Continuation continuation);
}
