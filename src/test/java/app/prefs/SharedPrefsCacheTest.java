/*
 * Checks that SharedPrefsCache hands out one shared default instance, and that its force-time map
 * is read from a static in-memory map before falling back to stored preferences, with "" when
 * neither has it.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsCacheTest {
    @Test
    public void forceTimeMapComesFromMemoryBeforeStorage() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefsCache cache = SharedPrefsCache.getDefaultInstance(context);
        assertSame(cache, SharedPrefsCache.getDefaultInstance(context));
        assertEquals("", cache.getForceTimeMap());
        cache.preferences.edit().putString("key_fb_force_time_map", "{\"a\":1}").commit();
        assertEquals("{\"a\":1}", cache.getForceTimeMap());
        // Entries in the static map are keyed by prefsName, an underscore and the preference key,
        // and they take priority over the stored value.
        SharedPrefsCache.values.put(cache.prefsName + "_key_fb_force_time_map", "{}");
        assertEquals("{}", cache.getForceTimeMap());
        // The map is static, so it is cleared to keep this entry out of other tests.
        SharedPrefsCache.values.clear();
    }
}
