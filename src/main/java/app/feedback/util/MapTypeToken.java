package app.feedback.util;

import g1.a_2;

/**
 * Empty subclass; getConfigEntry passes its b field as the parse target type.
 */
public final class MapTypeToken extends a_2 {
}
