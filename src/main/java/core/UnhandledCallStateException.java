package core;

/** A call state of a kind that the state store does not know. */
public final class UnhandledCallStateException extends IllegalStateException {
}
