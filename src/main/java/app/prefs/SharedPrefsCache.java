/*
 * Hands out one cache object per SharedPreferences name, kept in a static map, and reads string
 * settings by checking a static in-memory value map before the stored preferences.
 */
package app.prefs;

import app.worker.WorkerPool;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.AppUtils;

import java.util.HashMap;

public final class SharedPrefsCache {
    public static volatile WorkerPool executor;
    public static final HashMap instances = new HashMap<>();
    public static String configName = null;
    public static final HashMap values = new HashMap<>();
    public String prefsName;
    public SharedPreferences preferences;

    public static SharedPrefsCache getInstance(Context context, String prefsName) {
        HashMap instances = SharedPrefsCache.instances;
        SharedPrefsCache cache;
        // A name mapped to null is handled like a missing one and replaced with a new cache.
        if (instances.containsKey(prefsName)) {
            cache = (SharedPrefsCache) instances.get(prefsName);
        } else {
            cache = null;
        }
        if (cache == null) {
            cache = new SharedPrefsCache();
            cache.prefsName = prefsName;
            if (executor == null) {
                executor = new WorkerPool(5);
            }
            executor.getClass();
            // Mode 0 is Context.MODE_PRIVATE.
            cache.preferences = context.getSharedPreferences(prefsName, 0);
            instances.put(prefsName, cache);
        }
        return cache;
    }

    public static Object getCachedValue(String prefsName, String key, Class type) {
        // Keys join prefsName and key with an underscore, so "p.configuration" and "k" give
        // "p.configuration_k"; a value of another type counts as absent.
        String cacheKey = prefsName + "_" + key;
        Object value = values.get(cacheKey);
        if (value != null && type.isInstance(value)) {
            return value;
        }
        return null;
    }

    public static synchronized SharedPrefsCache getDefaultInstance(Context context) {
        // The name is built once per process from the process name and reused by every later call.
        if (configName == null) {
            configName = AppUtils.getProcessName(context) + ".configuration";
        }
        return getInstance(context, configName);
    }

    public final synchronized String getForceTimeMap() {
        String cached = (String) getCachedValue(prefsName, "key_fb_force_time_map", String.class);
        if (cached != null) {
            return cached;
        }
        // An empty string comes back when neither the value map nor the preferences hold the key.
        return preferences.getString("key_fb_force_time_map", "");
    }
}
