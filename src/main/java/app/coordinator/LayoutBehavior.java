package app.coordinator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * What a CoordinatorLayout child does beyond its plain layout. A behaviour named in XML by
 * layout_behavior is built through its (Context, AttributeSet) constructor.
 */
public abstract class LayoutBehavior {
    public LayoutBehavior() {
    }

    public LayoutBehavior(Context context, AttributeSet attrs) {
    }

    /**
     * Called once the layout params that hold this behaviour are built.
     */
    public void attachToLayoutParams(CoordinatorLayoutParams params) {
    }

    /**
     * Lays the child out and returns true, or returns false to leave it to the parent.
     */
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        return false;
    }

    /**
     * Takes a touch on the child (from its down event on, handed by the parent) and returns true,
     * or returns false to leave it.
     */
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        return false;
    }
}
