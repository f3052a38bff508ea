package b3;

import r2.a_2;

/**
 * Declares no members of its own; only the a_2 contract applies.
 */
public interface n extends a_2 {}
