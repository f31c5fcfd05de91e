/*
 * Checks TypedInstance's reflection helpers: fillFields replaces null fields of an object, and the
 * elements of its lists, with default values, while createDefault builds an empty value for a
 * class, from arrays, boxed numbers and collections up to beans with no no-arg constructor. The
 * nested classes give each field shape and constructor kind a test case.
 */
package app.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import org.junit.Test;

public class TypedInstanceTest {
    /**
     * Its only constructor takes a String, so createDefault has to pass "".
     */
    static class Inner {
        final String name;

        Inner(String name) {
            this.name = name;
        }
    }

    /**
     * A private constructor with a primitive, an interface and a bean parameter, built by the last
     * test.
     */
    static class Bean {
        final int count;
        final List<String> tags;
        final Inner inner;

        private Bean(int count, List<String> tags, Inner inner) {
            this.count = count;
            this.tags = tags;
            this.inner = inner;
        }
    }

    /**
     * Plain class whose null value is expected to be filled with "", both directly and as a list
     * element.
     */
    static class Node {
        String value;
    }

    static class Holder {
        String label;
        Integer count;
        Node node;
        List<Node> nodes;
        /**
         * Already set, so fillFields must leave it unchanged.
         */
        String kept = "kept";
        Set<String> set;
        Queue<String> queue;
        LinkedList<String> linked;
        SortedMap<String, String> sorted;
        Character letter;
        /**
         * Preset so the test can show that non-null fields are not replaced.
         */
        Date date = new Date(0);
        /**
         * Self-typed field, to check that filling stops after one level.
         */
        Holder parent;
    }

    /**
     * Only a char constructor exists, which createDefault fills with '\0'.
     */
    static class Letter {
        final char value;

        Letter(char value) {
            this.value = value;
        }
    }

    @Test
    public void fillFieldsFillsNullFieldsAndCollectionElements() throws Exception {
        Holder holder = new Holder();
        // The list exists but holds an unfilled Node, so its elements must be filled too.
        holder.nodes = new ArrayList<>(List.of(new Node()));
        TypedInstance.fillFields(holder);
        assertEquals("", holder.label);
        assertEquals(0, (int) holder.count);
        assertEquals("", holder.node.value);
        assertEquals("", holder.nodes.get(0).value);
        assertEquals("kept", holder.kept);
        // each collection and map type gets a default it can hold
        assertTrue(holder.set.isEmpty() && holder.queue.isEmpty() && holder.linked.isEmpty() && holder.sorted.isEmpty());
        assertEquals('\0', (char) holder.letter);
        assertEquals(new Date(0), holder.date);
        // a field of the bean's own class gets an instance that is not filled in turn
        assertNull(holder.parent.parent);
    }

    @Test
    public void createDefaultGivesEmptyValues() throws Exception {
        // Arrays become length-0 arrays of the right component type.
        assertArrayEquals(new int[0], (int[]) TypedInstance.createDefault(int[].class));
        assertArrayEquals(new String[0], (String[]) TypedInstance.createDefault(String[].class));
        assertEquals(0, TypedInstance.createDefault(Integer.class));
        assertEquals(0, TypedInstance.createDefault(int.class));
        assertEquals(0L, TypedInstance.createDefault(Long.class));
        assertEquals(Boolean.FALSE, TypedInstance.createDefault(Boolean.class));
        assertEquals(0.0, TypedInstance.createDefault(Double.class));
        assertEquals("", TypedInstance.createDefault(String.class));
        assertTrue(TypedInstance.createDefault(List.class) instanceof ArrayList);
        assertTrue(TypedInstance.createDefault(HashMap.class) instanceof HashMap);
        assertEquals('\0', ((Letter) TypedInstance.createDefault(Letter.class)).value);
        try {
            // An interface has nothing to build, so ReflectionException is expected.
            TypedInstance.createDefault(Runnable.class);
            fail();
        } catch (ReflectionException expected) {
        }
    }

    @Test
    public void createDefaultBuildsABeanThroughAMatchingConstructor() throws Exception {
        // int and List parameters miss the exact lookup and are matched after boxing.
        Bean bean = (Bean) TypedInstance.createDefault(Bean.class);
        assertEquals(0, bean.count);
        assertTrue(bean.tags.isEmpty());
        assertEquals("", bean.inner.name);
    }
}
