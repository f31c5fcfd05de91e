package app.feedback.util;

import app.feedback.model.TimeRange;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Empty subclass; getConfigEntry passes its type as the parse target type.
 */
public final class MapTypeToken extends TypeToken<Map<String, TimeRange>> {
}
