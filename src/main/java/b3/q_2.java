package b3;

import kotlin.Function;

import kotlin.coroutines.Continuation;

public interface q_2 extends Function {

  /**
   * g receives an input, a state object and a Continuation collector together.
   */
  Object g(Object input, Object state, Continuation collector);
}
