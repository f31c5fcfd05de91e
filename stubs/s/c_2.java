// Stand-in for AndroidX collection's ArraySet (not served here): a set of the given capacity.
package s;

import java.util.HashSet;

public final class c_2<E> extends HashSet<E> {
    public c_2(int capacity) {
        super(capacity);
    }
}
