/*
 * Kotlin two-argument function type whose invoke takes and returns untyped Objects.
 */
package app.callback;

import kotlin.jvm.functions.Function2;

public interface BinaryFunction extends Function2 {
  Object invoke(Object p1, Object p2);
}
