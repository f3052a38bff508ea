package b3;

import kotlin.Function;

/**
 * Declares no members of its own; only the a_2 contract applies.
 */
public interface n extends Function {}
