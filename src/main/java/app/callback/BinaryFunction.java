package app.callback;

import functions.BaseFunction;

public interface BinaryFunction extends BaseFunction {
  /**
   * Both arguments and the result are untyped Objects, so callers must cast them.
   */
  Object invoke(Object p1, Object p2);
}
