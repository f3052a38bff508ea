package b3;

import r2.a_2;

import w2.c_2;

public interface q_2 extends a_2 {

  /**
   * g receives an input, a state object and a c_2 collector together.
   */
  Object g(Object input, Object state, c_2 collector);
}
