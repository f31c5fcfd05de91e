/*
 * Empty subinterface of Kotlin's Function that adds no methods.
 */
package app.callback;

import kotlin.Function;

public interface Marker extends Function {}
