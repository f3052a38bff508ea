package b3;

import kotlin.Function;

/**
 * Declares no members of its own; only the kotlin.Function contract applies.
 */
public interface n extends Function {}
