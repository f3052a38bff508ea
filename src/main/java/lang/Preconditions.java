/*
 * Raises IllegalStateException with a message, so the method never returns normally.
 */
package lang;

public final class Preconditions {

    /** Throws IllegalStateException with the message. */
    public static void error(String message) {
        throw new IllegalStateException(message);
    }
}
