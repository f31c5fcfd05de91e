/*
 * Tests AppInitializer's discovery from startup-provider metadata, where each key is an
 * Initializer class name and its value a marker. The test initializers append to the shared static
 * list created on each create call, so order and count can be checked. Top depends on Base, and
 * CycleA and CycleB depend on each other to trigger cycle detection.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import androidx.startup.Initializer;
import androidx.startup.StartupException;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {
    /**
     * Static and shared by every initializer instance, so a test that checks it clears it first.
     */
    static final List<String> created = new ArrayList<>();

    public static class Base implements Initializer<String> {
        public String create(Context context) { created.add("base"); return "base"; }
        public List dependencies() { return Collections.emptyList(); }
    }

    public static class Top implements Initializer<String> {
        public String create(Context context) { created.add("top"); return "top"; }
        public List dependencies() { return List.of(Base.class); }
    }

    public static class CycleA implements Initializer<String> {
        public String create(Context context) { return "a"; }
        public List dependencies() { return List.of(CycleB.class); }
    }

    public static class CycleB implements Initializer<String> {
        public String create(Context context) { return "b"; }
        public List dependencies() { return List.of(CycleA.class); }
    }

    /**
     * Takes alternating arguments: entries[0] is a class name, entries[1] its marker, and so on;
     * an odd count would index past the end at entries[i + 1].
     */
    private static AppInitializer discover(String... entries) {
        // the metadata of the startup provider as the manifest lists it: class name -> marker
        Bundle metadata = new Bundle();
        for (int i = 0; i < entries.length; i += 2) {
            metadata.putString(entries[i], entries[i + 1]);
        }
        AppInitializer initializer = new AppInitializer(RuntimeEnvironment.getApplication());
        initializer.discoverAndInitialize(metadata);
        return initializer;
    }

    @Test
    public void runsEachDiscoveredInitializerOnceDependenciesFirst() {
        created.clear();
        // Top is listed before Base, yet base is created first because Top's dependency is
        // initialized before it, and Base is not created again for its own entry. CycleA carries
        // the marker "other" and no cycle error occurs, so entries with that marker are not
        // initialized.
        AppInitializer initializer = discover(Top.class.getName(), "androidx.startup",
                Base.class.getName(), "androidx.startup", CycleA.class.getName(), "other");
        assertEquals(List.of("base", "top"), created);
        assertEquals("top", initializer.initializedComponents.get(Top.class));
        // Asking again for a component already set up returns the stored "base" without calling
        // create, so created stays at two entries.
        assertEquals("base", initializer.doInitialize(Base.class, new java.util.HashSet()));
        assertEquals(2, created.size());
    }

    @Test
    public void cycleIsRefused() {
        try {
            discover(CycleA.class.getName(), "androidx.startup");
            fail();
        } catch (StartupException e) {
            // The cycle message is checked on the innermost cause, since the StartupException may
            // wrap the original error one or more times.
            Throwable cause = e;
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            assertTrue(cause.getMessage(), cause.getMessage().endsWith("Cycle detected."));
        }
    }

    @Test(expected = StartupException.class)
    public void unknownClassStopsDiscovery() {
        // A key naming no loadable class makes discovery fail with StartupException.
        discover("no.such.Initializer", "androidx.startup");
    }
}
