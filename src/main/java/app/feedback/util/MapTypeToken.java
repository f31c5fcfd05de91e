package app.feedback.util;

import app.model.ConfigEntry;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Empty subclass; getConfigEntry passes its type as the parse target type.
 */
public final class MapTypeToken extends TypeToken<Map<String, ConfigEntry>> {
}
