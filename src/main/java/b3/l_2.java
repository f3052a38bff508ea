package b3;

import r2.a_2;

/**
 * Single-method contract on top of a_2.
 */
public interface l_2 extends a_2 {

  /**
   * c takes a single input and returns one Object result.
   */
  Object c(Object input);
}
