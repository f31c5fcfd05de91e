/*
 * Drives horizontal swipe-to-dismiss for a SwipeDismissBehavior through ViewDragHelper callbacks.
 * Capture records the active pointer and the view's starting left edge in originLeft, which the
 * position, clamp and release callbacks all measure against. While dragging, the view is pinned
 * vertically, kept within one width of the origin on the sides the behavior's swipeDirection
 * allows, and faded. On release it chooses between snapping back and sliding off by one width,
 * asks the behavior's ViewDragHelper to settle there, and posts a DismissSettleTask when settling
 * continues.
 */
package app.animation;

import app.behavior.DismissSettleTask;

import app.view.ViewRegistry;

import android.view.View;
import android.view.ViewParent;

import androidx.customview.widget.ViewDragHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

public final class SwipeDismissCallback extends ViewDragHelper.Callback {
    public int originLeft;
    public final SwipeDismissBehavior behavior;
    public int activePointer;

    public SwipeDismissCallback(SwipeDismissBehavior behavior) {
        this.behavior = behavior;
        activePointer = -1;
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        // A nonzero range lets ViewDragHelper treat the view as horizontally draggable; a
        // zero-width view gets no range.
        return view.getWidth();
    }

    @Override
    public final void onViewCaptured(View view, int pointerId) {
        this.activePointer = pointerId;
        // originLeft stays the reference for clamping, fading and the release decision until the
        // next capture.
        originLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            // Stops ancestor views from taking over the touch stream in the middle of the drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        behavior.getClass();
    }

    // Fades the view out between the behavior's start and end swipe distances.
    @Override
    public final void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
        float originX = originLeft;
        float viewWidth = view.getWidth();
        SwipeDismissBehavior swipeBehavior = behavior;
        // Example: width 100, origin 0, start fraction 0.1 and end fraction 0.6 give alphaStart 10
        // and alphaEnd 60, so left 35 gives alpha 1 - 25/50 = 0.5. Only a position right of
        // alphaStart lowers alpha; leftward positions keep alpha 1.
        float alphaStart = viewWidth * swipeBehavior.alphaStartSwipeDistance + originX;
        float dragOrigin = originLeft;
        float alphaEnd = view.getWidth() * swipeBehavior.alphaEndSwipeDistance + dragOrigin;
        float leftF = left;
        if (leftF <= alphaStart) {
            view.setAlpha(1.0F);
        } else if (leftF >= alphaEnd) {
            view.setAlpha(0.0F);
        } else {
            view.setAlpha(Math.min(Math.max(0.0F, 1.0F - (leftF - alphaStart) / (alphaEnd - alphaStart)), 1.0F));
        }
    }

    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        // Clearing the pointer lets tryCaptureView accept any pointer for the next drag.
        activePointer = -1;
        int viewWidth = view.getWidth();
        boolean dismiss = true;
        SwipeDismissBehavior swipe = behavior;
        int viewLeft;
        int origin;
        int endX;
        if (xVelocity != 0.0F) {
            WeakHashMap map = ViewRegistry.viewMap;
            int rtl;
            if (view.getLayoutDirection() == 1) {
                rtl = 1;
            } else {
                rtl = 0;
            }
            int swipeDirection = swipe.swipeDirection;
            // Fling rules: direction 2 dismisses either way; 0 dismisses a fling toward the end
            // side, right in LTR and left in RTL; 1 the opposite, left in LTR and right in RTL;
            // any other value snaps back.
            if (swipeDirection != 2
                    && (swipeDirection == 0 ? rtl != 0 ? !(xVelocity < 0.0F) : !(xVelocity > 0.0F) : swipeDirection != 1 || (rtl != 0 ? !(xVelocity > 0.0F) : !(xVelocity < 0.0F)))) {
                endX = originLeft;
                dismiss = false;
            } else {
                viewLeft = view.getLeft();
                origin = originLeft;
                // The target is one full width past the origin, on the side of the fling.
                endX = xVelocity < 0.0F ? origin - viewWidth : origin + viewWidth;
            }
        } else {
            int offset = view.getLeft() - originLeft;
            float widthF = view.getWidth();
            swipe.getClass();
            // Without a fling the view must lie at least half its width from the origin. Example:
            // width 300 gives halfWidth 150, so an offset of 149 snaps back and 150 slides off
            // toward the side the view was dragged to.
            int halfWidth = Math.round(widthF * 0.5F);
            if (Math.abs(offset) < halfWidth) {
                endX = originLeft;
                dismiss = false;
            } else {
                viewLeft = view.getLeft();
                origin = originLeft;
                endX = viewLeft < origin ? origin - viewWidth : origin + viewWidth;
            }
        }
        // settleCapturedViewAt starts the settle and returns true while more frames are needed;
        // only then is a task holding the behavior, view and dismiss flag posted for the next
        // animation frame.
        if (swipe.viewDragHelper.settleCapturedViewAt(endX, view.getTop())) {
            DismissSettleTask settle = new DismissSettleTask(swipe, view, dismiss);
            WeakHashMap map = ViewRegistry.viewMap;
            view.postOnAnimation(settle);
        }
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        int pointer = activePointer;
        // Only the pointer that started the drag is accepted, or any pointer when none is active,
        // and only if behavior.canSwipeDismissView agrees.
        return (pointer == -1 || pointer == pointerId) && behavior.canSwipeDismissView(view);
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left, int dx) {
        WeakHashMap map = ViewRegistry.viewMap;
        int rtl;
        if (view.getLayoutDirection() == 1) {
            rtl = 1;
        } else {
            rtl = 0;
        }
        // Mode 0 allows origin to origin+width in LTR and origin-width to origin in RTL; mode 1
        // mirrors this; any other mode allows both sides. Example: origin 0, width 200, mode 0 in
        // LTR turns left -50 into 0 and 250 into 200.
        int mode = behavior.swipeDirection;
        int minX;
        int maxX;
        int viewWidth;
        if (mode == 0) {
            if (rtl != 0) {
                minX = originLeft - view.getWidth();
                maxX = originLeft;
            } else {
                minX = originLeft;
                viewWidth = view.getWidth();
                maxX = viewWidth + minX;
            }
        } else if (mode != 1) {
            minX = originLeft - view.getWidth();
            int origin = originLeft;
            maxX = view.getWidth() + origin;
        } else if (rtl == 0) {
            minX = originLeft - view.getWidth();
            maxX = originLeft;
        } else {
            minX = originLeft;
            viewWidth = view.getWidth();
            maxX = viewWidth + minX;
        }
        return Math.min(Math.max(minX, left), maxX);
    }

    @Override
    public final int clampViewPositionVertical(View view, int top, int dy) {
        // Returning the current top locks the drag to the horizontal axis.
        return view.getTop();
    }
}
