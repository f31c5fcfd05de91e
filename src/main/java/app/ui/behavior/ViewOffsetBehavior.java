/*
 * CoordinatorLayout behavior that lays out its child, records the resulting top and left in a
 * ViewOffsetHelper created on the first layout, and then offsets the view relative to that
 * recorded position.
 */
package app.ui.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.coordinator.LayoutBehavior;

public abstract class ViewOffsetBehavior extends LayoutBehavior {
    public ViewOffsetHelper offsetHelper;

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);
        if (this.offsetHelper == null) {
            this.offsetHelper = new ViewOffsetHelper(child);
        }
        // Remember where the child was laid out
        ViewOffsetHelper viewOffsetHelper = this.offsetHelper;
        View view = viewOffsetHelper.view;
        viewOffsetHelper.layoutTop = view.getTop();
        viewOffsetHelper.layoutLeft = view.getLeft();
        ViewOffsetHelper viewOffsetHelper2 = this.offsetHelper;
        View view2 = viewOffsetHelper2.view;
        // layoutTop has just been read from the same view, so the delta is 0 here. Example: top 40
        // and layoutTop 40 give 0.
        int topDelta = 0 - (view2.getTop() - viewOffsetHelper2.layoutTop);
        view2.offsetTopAndBottom(topDelta);
        view2.offsetLeftAndRight(0 - (view2.getLeft() - viewOffsetHelper2.layoutLeft));
        // Returning true tells CoordinatorLayout that this behavior laid out the child.
        return true;
    }

    /**
     * Hands layout to the parent by default; subclasses can override this to place the child
     * differently before the position is recorded.
     */
    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.k(layoutDirection, child);
    }
}
