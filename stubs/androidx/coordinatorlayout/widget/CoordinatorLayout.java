/*
 * Stand-in for the coordinator layout library's CoordinatorLayout, as this app's code calls it (the
 * served AAR keeps these members package-private and lays out its own LayoutParams type). Its
 * children carry app.coordinator.CoordinatorLayoutParams; their behaviours may lay them out and
 * take the touches that begin on them.
 * Written from its callers; only what they use.
 */
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.coordinator.CoordinatorLayoutParams;
import app.coordinator.HierarchyChangeForwarder;
import app.coordinator.LayoutBehavior;
import app.coordinator.PreDrawDispatcher;

import java.lang.reflect.Constructor;
import java.util.Map;

public class CoordinatorLayout extends ViewGroup {
    /** The widget package; a behaviour name without a dot is taken from it. */
    public static final String u = CoordinatorLayout.class.getPackage().getName();
    /** The parameter types of the constructor a behaviour named in XML is built with. */
    public static final Class<?>[] v = {Context.class, AttributeSet.class};
    /** Per thread, the behaviour constructors found so far by class name. */
    public static final ThreadLocal<Map<String, Constructor<LayoutBehavior>>> w = new ThreadLocal<>();

    /** The hierarchy listener set from outside; HierarchyChangeForwarder passes events on to it. */
    public ViewGroup.OnHierarchyChangeListener r;
    /** The last window insets applied, and whether they hold a top inset. */
    public Object o;
    public boolean p;

    private final PreDrawDispatcher preDrawListener = new PreDrawDispatcher(this);
    /** The child whose behaviour took the current touch on its down event. */
    private View touchChild;

    public CoordinatorLayout(Context context) {
        this(context, null);
    }

    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnHierarchyChangeListener(new HierarchyChangeForwarder(this));
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        this.r = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    /**
     * Refreshes each child's anchor view (and the direct child holding it) from its anchor id; type
     * 0 comes before a draw, 2 after a child was removed.
     */
    public final void j(int type) {
        for (int i = 0; i < getChildCount(); i++) {
            CoordinatorLayoutParams lp = (CoordinatorLayoutParams) getChildAt(i).getLayoutParams();
            View anchor = lp.anchorId == -1 ? null : findViewById(lp.anchorId);
            View direct = anchor;
            while (direct != null && direct.getParent() != this) {
                ViewParent parent = direct.getParent();
                direct = parent instanceof View ? (View) parent : null;
            }
            lp.anchorView = direct == null ? null : anchor;
            lp.anchorDirectChild = direct;
        }
    }

    /**
     * Lays the child out by its gravity (top start by default) inside the padding and its margins.
     */
    public void k(int layoutDirection, View child) {
        CoordinatorLayoutParams lp = (CoordinatorLayoutParams) child.getLayoutParams();
        Rect parent = new Rect(getPaddingLeft() + lp.leftMargin, getPaddingTop() + lp.topMargin,
                getWidth() - getPaddingRight() - lp.rightMargin, getHeight() - getPaddingBottom() - lp.bottomMargin);
        int gravity = lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity;
        Rect out = new Rect();
        Gravity.apply(gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), parent, out, layoutDirection);
        child.layout(out.left, out.top, out.right, out.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            CoordinatorLayoutParams lp = (CoordinatorLayoutParams) child.getLayoutParams();
            width = Math.max(width, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            height = Math.max(height, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int layoutDirection = getLayoutDirection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutBehavior behavior = ((CoordinatorLayoutParams) child.getLayoutParams()).behavior;
            if (behavior == null || !behavior.onLayoutChild(this, child, layoutDirection)) {
                k(layoutDirection, child);
            }
        }
    }

    /**
     * On a down event, offers the touch to the behaviours of the children under it, topmost first;
     * the first that takes it gets the rest of the touch through onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchChild = null;
            for (int i = getChildCount() - 1; i >= 0 && touchChild == null; i--) {
                View child = getChildAt(i);
                LayoutBehavior behavior = ((CoordinatorLayoutParams) child.getLayoutParams()).behavior;
                if (behavior != null && child.getVisibility() == VISIBLE
                        && new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom())
                                .contains((int) ev.getX(), (int) ev.getY())
                        && behavior.onTouchEvent(this, child, ev)) {
                    touchChild = child;
                }
            }
        }
        return touchChild != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = touchChild;
        if (child == null) {
            return super.onTouchEvent(ev);
        }
        // The down event went to the behaviour when it was intercepted.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            ((CoordinatorLayoutParams) child.getLayoutParams()).behavior.onTouchEvent(this, child, ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            touchChild = null;
        }
        return true;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CoordinatorLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new CoordinatorLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof CoordinatorLayoutParams) {
            return new CoordinatorLayoutParams((CoordinatorLayoutParams) lp);
        }
        return lp instanceof MarginLayoutParams
                ? new CoordinatorLayoutParams((MarginLayoutParams) lp) : new CoordinatorLayoutParams(lp);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof CoordinatorLayoutParams;
    }
}
