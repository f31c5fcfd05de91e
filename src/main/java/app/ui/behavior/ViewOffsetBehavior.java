package app.ui.behavior;

import C2.B_2;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.coordinator.LayoutBehavior;

/**
 * Lays the child out through the parent, then keeps its position as the base that later offsets
 * are measured from.
 */
public abstract class ViewOffsetBehavior extends LayoutBehavior {
    public B_2 offsetHelper;

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Layout must run before the base is read, or the recorded top and left would be stale.
        layoutChild(parent, child, layoutDirection);
        if (this.offsetHelper == null) {
            this.offsetHelper = new B_2(child);
        }
        // Remember where the child was laid out
        B_2 viewOffsetHelper = this.offsetHelper;
        View view = (View) viewOffsetHelper.c;
        viewOffsetHelper.a = view.getTop();
        viewOffsetHelper.b = view.getLeft();
        B_2 viewOffsetHelper2 = this.offsetHelper;
        View view2 = (View) viewOffsetHelper2.c;
        // The delta is taken against the base just recorded, so right after layout both offsets
        // come out as 0.
        int topDelta = 0 - (view2.getTop() - viewOffsetHelper2.a);
        view2.offsetTopAndBottom(topDelta);
        view2.offsetLeftAndRight(0 - (view2.getLeft() - viewOffsetHelper2.b));
        return true;
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.k(layoutDirection, child);
    }
}
