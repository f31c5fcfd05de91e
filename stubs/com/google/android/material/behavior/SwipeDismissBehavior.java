/*
 * Stand-in for the material library's SwipeDismissBehavior, whose drag state the served AAR keeps
 * package-private (and whose behaviours extend a CoordinatorLayout this app does not use): the
 * drag helper, swipe direction (0 start to end, 1 end to start, 2 either way) and the fractions of
 * the width where fading starts and ends. The helper is made on the first touch with
 * app.animation.SwipeDismissCallback, which does the dragging.
 */
package com.google.android.material.behavior;

import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.customview.widget.ViewDragHelper;

import app.animation.SwipeDismissCallback;
import app.coordinator.LayoutBehavior;

public class SwipeDismissBehavior extends LayoutBehavior {
    /** Told when a swiped view has settled out of place. */
    public interface OnDismissListener {
        void onDismiss(View view);
    }

    public ViewDragHelper viewDragHelper;
    public int swipeDirection = 2;
    public float alphaStartSwipeDistance = 0.0F;
    public float alphaEndSwipeDistance = 0.5F;
    public OnDismissListener listener;

    /** Whether the view may be swiped away. */
    public boolean canSwipeDismissView(View view) {
        return true;
    }

    /** Hands a touch on the layout to the drag helper. */
    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        if (viewDragHelper == null) {
            viewDragHelper = ViewDragHelper.create(parent, new SwipeDismissCallback(this));
        }
        viewDragHelper.processTouchEvent(event);
        return true;
    }
}
