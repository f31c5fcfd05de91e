/*
 * Relays child add and remove events of a CoordinatorLayout to a second hierarchy listener kept in
 * the layout's r field, when one is set. On removal it first calls the layout's j with 2, then
 * relays the event.
 */
package app.coordinator;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {
    public final CoordinatorLayout layout;

    public HierarchyChangeForwarder(CoordinatorLayout coordinatorLayout) {
        this.layout = coordinatorLayout;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        ViewGroup.OnHierarchyChangeListener listener = this.layout.r;
        // A null listener means the event is not forwarded.
        if (listener != null)
            listener.onChildViewAdded(parent, child);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        // j(2) runs before the relay, so the layout's own handling comes ahead of the other
        // listener.
        this.layout.j(2);
        ViewGroup.OnHierarchyChangeListener listener = this.layout.r;
        if (listener != null)
            listener.onChildViewRemoved(parent, child);
    }
}
