/*
 * Checks how CoordinatorLayoutParams are built from XML-style attributes and how CoordinatorLayout
 * uses them. Behaviour class names are resolved and instantiated by reflection through a (Context,
 * AttributeSet) constructor, and keyline and anchor ids are read. Bad names fail with a message
 * naming the full class. During layout the child is placed inside the padding and the behaviour's
 * offset helper records that base. Anchors are looked up again when a child is removed and before
 * drawing.
 */
package app.coordinator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.ui.behavior.ViewOffsetBehavior;

import com.dallevex.booster.game_booster_mobile.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoordinatorLayoutTest {
    /**
     * Public and static with a (Context, AttributeSet) constructor, because inflation creates the
     * behaviour by reflection through that constructor.
     */
    public static class OffsetBehavior extends ViewOffsetBehavior {
        CoordinatorLayoutParams attachedTo;

        public OffsetBehavior(Context context, AttributeSet attrs) {
        }

        @Override
        public void attachToLayoutParams(CoordinatorLayoutParams params) {
            attachedTo = params;
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Every call fixes a 10 by 20 px size; the behaviour name, keyline and anchor are added only
     * when given, and any anchor other than button1 is written as a button2 reference.
     */
    private CoordinatorLayoutParams params(String behavior, Integer keyline, Integer anchor) {
        org.robolectric.android.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "10px")
                .addAttribute(android.R.attr.layout_height, "20px");
        if (behavior != null) attrs.addAttribute(R.attr.layout_behavior, behavior);
        if (keyline != null) attrs.addAttribute(R.attr.layout_keyline, keyline.toString());
        if (anchor != null) attrs.addAttribute(R.attr.layout_anchor, "@android:id/" + (anchor == android.R.id.button1 ? "button1" : "button2"));
        return new CoordinatorLayoutParams(activity, attrs.build());
    }

    @Test
    public void inflatedChildIsLaidOutByItsNamedBehaviourWhichKeepsItsBase() {
        String name = OffsetBehavior.class.getName();
        CoordinatorLayoutParams lp = params(name, 3, null);
        OffsetBehavior behavior = (OffsetBehavior) lp.behavior;
        assertSame(lp, behavior.attachedTo);
        // Inflating by name leaves that name among the keys of CoordinatorLayout.w.
        assertTrue(CoordinatorLayout.w.get().containsKey(name));
        assertEquals(3, lp.keyline);

        CoordinatorLayout layout = new CoordinatorLayout(activity);
        // With padding left 5 and top 7 and no gravity, the child lands at (5, 7), and the offset
        // helper stores those as its base left and top.
        layout.setPadding(5, 7, 0, 0);
        View child = new View(activity);
        layout.addView(child, lp);
        activity.setContentView(layout);
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        assertEquals(5, child.getLeft());
        assertEquals(7, child.getTop());
        assertEquals(7, behavior.offsetHelper.layoutTop);
        assertEquals(5, behavior.offsetHelper.layoutLeft);
        assertSame(child, behavior.offsetHelper.view);
    }

    @Test
    public void withoutAttributesThereIsNoBehaviourKeylineOrAnchor() {
        CoordinatorLayoutParams lp = params(null, null, null);
        // Without attributes nothing is resolved, and keyline and anchor use -1 for unset rather
        // than 0.
        assertFalse(lp.behaviorResolved);
        assertNull(lp.behavior);
        assertEquals(-1, lp.keyline);
        assertEquals(-1, lp.anchorId);
        assertEquals(0, lp.gravity);
        assertEquals(android.R.id.button1, params(null, null, android.R.id.button1).anchorId);
    }

    @Test
    public void behaviourNamesResolveAgainstAppOrWidgetPackageAndFailNamingTheClass() {
        // Each pair is a name as written and the class it resolves to: a leading dot prefixes the
        // app's package, a bare name gets the widget package, and a dotted name stays as it is.
        String[][] cases = {
            {".Missing", "com.dallevex.booster.game_booster_mobile.Missing"},
            {"Missing", "androidx.coordinatorlayout.widget.Missing"},
            {"a.b.Missing", "a.b.Missing"},
        };
        for (String[] c : cases) {
            try {
                params(c[0], null, null);
                fail(c[0]);
            } catch (RuntimeException e) {
                assertEquals("Could not inflate Behavior subclass " + c[1], e.getMessage());
                // The cause keeps the reflective failure, here the class lookup.
                assertTrue(e.getCause() instanceof ClassNotFoundException);
            }
        }
        // A class without the (Context, AttributeSet) constructor fails the same way.
        try {
            params("java.lang.String", null, null);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof NoSuchMethodException);
        }
    }

    @Test
    public void hierarchyChangesReachTheListenerAndAnchorsAreRefreshedBeforeDrawAndOnRemoval() {
        CoordinatorLayout layout = new CoordinatorLayout(activity);
        List<String> events = new ArrayList<>();
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                events.add("added");
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                events.add("removed");
            }
        });
        View anchor = new View(activity);
        anchor.setId(android.R.id.button1);
        View anchored = new View(activity);
        View other = new View(activity);
        layout.addView(anchor);
        layout.addView(anchored, params(null, null, android.R.id.button1));
        layout.addView(other);
        CoordinatorLayoutParams lp = (CoordinatorLayoutParams) anchored.getLayoutParams();
        // Adding a child does not resolve anchors, so the anchor view stays null until something
        // refreshes it.
        assertNull(lp.anchorView);
        // Removing any child refreshes the anchors of the rest, so the anchored child now points
        // at button1, which is also its direct child.
        layout.removeView(other);
        assertEquals(List.of("added", "added", "added", "removed"), events);
        assertSame(anchor, lp.anchorView);
        assertSame(anchor, lp.anchorDirectChild);

        // Cleared so that the pre-draw pass below has to look the anchor up again.
        lp.anchorView = null;
        activity.setContentView(layout);
        layout.getViewTreeObserver().dispatchOnPreDraw();
        assertSame(anchor, lp.anchorView);
    }
}
