package app.callback;

import functions.BaseFunction;

/**
 * Declares no methods of its own; it only tags a function type through BaseFunction.
 */
public interface Marker extends BaseFunction {}
