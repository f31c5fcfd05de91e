/*
 * Holds the per-child layout settings of a CoordinatorLayout: gravity, anchor, keyline and inset
 * edges read from XML, plus a behavior object created by reflection from a class name in the
 * attributes. The XML constructor reads the attributes and resolves the class name. It then looks
 * up a two-argument constructor in a per-thread cache, or adds one to it, creates the behavior and
 * attaches it to these params. The other constructors copy only size and margins, so every
 * coordinator-specific field keeps its default.
 */
package app.coordinator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import app.resources.Styleables;

public final class CoordinatorLayoutParams extends ViewGroup.MarginLayoutParams {
    /**
     * True whenever the XML declared a behavior attribute, even if its value was empty and no
     * behavior was created.
     */
    public boolean behaviorResolved = false;
    public LayoutBehavior behavior;
    public int gravity = 0;
    public int anchorGravity = 0;
    /**
     * -1 marks an unset keyline; anchorId uses -1 for no anchor in the same way, and both match
     * the defaults passed when reading attributes.
     */
    public int keyline = -1;
    public int anchorId = -1;
    public int insetEdge = 0;
    public int dodgeInsetEdges = 0;
    /**
     * These two flags are read through isFlagSet with codes 0 and 1.
     */
    public boolean didBlockInteraction;
    public boolean didAcceptNestedScroll;
    public View anchorView;
    public View anchorDirectChild;
    public final Rect insetsRect = new Rect();
    public int offsetX;
    public int offsetY;

    public CoordinatorLayoutParams() {
        // Both dimensions are -2, the value of WRAP_CONTENT.
        super(-2, -2);
    }

    /**
     * The superclass copies only width, height and margins; behavior, gravity, anchor and the
     * other fields of the source are not carried over.
     */
    public CoordinatorLayoutParams(CoordinatorLayoutParams coordinatorLayoutParams) {
        super(coordinatorLayoutParams);
    }

    /**
     * Code 0 returns didBlockInteraction, code 1 returns didAcceptNestedScroll, and any other
     * code, e.g. 2, returns false.
     */
    public boolean isFlagSet(int i) {
        if (i == 0) {
            return this.didBlockInteraction;
        }
        if (i != 1) {
            return false;
        }
        return this.didAcceptNestedScroll;
    }

    public CoordinatorLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray obtainStyledAttributes =
                context.obtainStyledAttributes(attributeSet, Styleables.COORDINATOR_LAYOUT_PARAMS);
        // Indexes are positions in the styleable array, and each default equals the field's
        // initializer, so a missing attribute leaves the field unchanged.
        this.gravity = obtainStyledAttributes.getInteger(0, 0);
        this.anchorId = obtainStyledAttributes.getResourceId(1, -1);
        this.anchorGravity = obtainStyledAttributes.getInteger(2, 0);
        this.keyline = obtainStyledAttributes.getInteger(6, -1);
        this.insetEdge = obtainStyledAttributes.getInt(5, 0);
        this.dodgeInsetEdges = obtainStyledAttributes.getInt(4, 0);
        boolean hasBehavior = obtainStyledAttributes.hasValue(3);
        this.behaviorResolved = hasBehavior;
        if (hasBehavior) {
            String string = obtainStyledAttributes.getString(3);
            // XOR with true negates the test, so only a non-empty name is resolved; e.g. ".Snap"
            // under app package "a.b" becomes "a.b.Snap", while "x.Snap" is kept as given.
            if (true ^ TextUtils.isEmpty(string)) {
                // A leading dot is relative to the app package, a bare name to the widget package
                string = string.startsWith(".")
                        ? (context.getPackageName() + string)
                        : string.indexOf('.') >= 0
                        ? string
                        : !TextUtils.isEmpty(CoordinatorLayout.u)
                        ? (CoordinatorLayout.u + "." + string) : string;
                try {
                    Constructor constructor;
                    // Constructors are cached per thread under the resolved class name, so the
                    // reflective lookup runs once per name on each inflating thread.
                    ThreadLocal threadLocal = CoordinatorLayout.w;
                    Map map2 = (Map) threadLocal.get();
                    if (map2 == null) {
                        map2 = new HashMap();
                        threadLocal.set(map2);
                    }
                    constructor = (Constructor) map2.get(string);
                    if (constructor == null) {
                        // The class is loaded without being initialized; initialization happens
                        // when newInstance first runs.
                        Class cls = Class.forName(string, false, context.getClassLoader());
                        // The public constructor must accept the two arguments passed to
                        // newInstance below, the context and the attribute set.
                        constructor = cls.getConstructor(CoordinatorLayout.v);
                        constructor.setAccessible(true);
                        map2.put(string, constructor);
                    }
                    this.behavior = (LayoutBehavior) constructor.newInstance(context, attributeSet);
                } catch (Exception e) {
                    throw new RuntimeException("Could not inflate Behavior subclass ".concat(string),
                            e);
                }
            }
        }
        // The typed array must not be read after recycling, so this comes after every attribute
        // has been read.
        obtainStyledAttributes.recycle();
        LayoutBehavior behavior = this.behavior;
        // Attachment happens after all fields are set, so the behavior sees the final gravity,
        // anchor and inset values.
        if (behavior != null)
            behavior.attachToLayoutParams(this);
    }

    /**
     * Only the size is adopted from generic params; margins start at zero and coordinator fields
     * at their defaults.
     */
    public CoordinatorLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }

    public CoordinatorLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
        super(marginLayoutParams);
    }
}
