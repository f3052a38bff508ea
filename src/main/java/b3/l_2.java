package b3;

import kotlin.Function;

/**
 * Single-method contract on top of kotlin.Function.
 */
public interface l_2 extends Function {

  /**
   * c takes a single input and returns one Object result.
   */
  Object c(Object input);
}
