/*
 * Lets a preference edit be passed around as one callable object.
 */
package app.bridge;

/** A two-argument block: the receiver and the continuation of a preference edit. */
public interface FoldOperation {
    Object invoke(Object receiver, Object continuation);
}
