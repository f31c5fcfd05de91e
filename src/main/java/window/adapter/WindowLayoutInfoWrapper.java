/*
 * Wraps a list of display features as a value: two wrappers are equal when their lists are equal,
 * the hash comes from the list, and the text is WindowLayoutInfo{ DisplayFeatures[a, b] }.
 */
package window.adapter;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class WindowLayoutInfoWrapper {
    public final Object displayFeatures;

    public WindowLayoutInfoWrapper(List list) {
        this.displayFeatures = list;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same runtime class, not just an instanceof match.
        if (obj != null && WindowLayoutInfoWrapper.class.equals(obj.getClass())) {
            return this.displayFeatures.equals(((WindowLayoutInfoWrapper) obj).displayFeatures);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.displayFeatures.hashCode();
    }

    @Override
    public final String toString() {
        // A limit of -1 joins every element, so the "..." truncation marker is never emitted.
        return CollectionsKt.joinToString((Collection) this.displayFeatures, ", ", "WindowLayoutInfo{ DisplayFeatures[", "] }", -1, "...", null);
    }
}
