/*
 * Checks AnimatorCallback and SwipeDismissBehavior in a Robolectric activity. AnimatorCallback
 * acts on an animation's start, end or cancel according to a kind number and the object it wraps.
 * SwipeDismissBehavior is driven by real touch events. Most callback cases call the listener
 * methods by hand on an animator that never runs, then inspect the wrapped object; only the
 * transition case is driven by a running animator, advanced by idling the main looper.
 */
package app.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;

import androidx.appcompat.widget.ActionBarOverlayLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.coordinator.CoordinatorLayoutParams;
import app.view.ViewAnimationListener;
import app.widget.CheckToggleAnimation;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AnimationCallbacksTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own activity that has already
     * been set up.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void eachKindRunsItsEndOrCancelAction() {
        List<String> calls = new ArrayList<>();
        ViewAnimationListener listener = new ViewAnimationListener() {
            public void onStart() { calls.add("start"); }
            public void onEnd() { calls.add("end"); }
            public void onCancel() { calls.add("cancel"); }
        };
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        // Built from a listener, the callback forwards start, cancel and end in turn, and a cancel
        // does not swallow the end that follows it.
        AnimatorCallback viewCallback = new AnimatorCallback(listener, null);
        viewCallback.onAnimationStart(animator);
        viewCallback.onAnimationCancel(animator);
        viewCallback.onAnimationEnd(animator);
        assertEquals(List.of("start", "cancel", "end"), calls);

        HideBottomViewOnScrollBehavior hide = new HideBottomViewOnScrollBehavior();
        hide.currentAnimator = new View(activity).animate();
        // Kind 0 drops the behaviour's running animator once the animation ends.
        new AnimatorCallback(0, hide).onAnimationEnd(animator);
        assertNull(hide.currentAnimator);

        CheckBox box = new CheckBox(activity);
        ValueAnimator next = ValueAnimator.ofFloat(0, 1).setDuration(10_000);
        // Kind 2 applies the toggle's checked value to the box on end, then starts the animator
        // that follows.
        new AnimatorCallback(2, new CheckToggleAnimation(box, true, next)).onAnimationEnd(animator);
        assertTrue(box.isChecked());
        assertTrue(next.isStarted());

        ActionBarOverlayLayout overlay = new ActionBarOverlayLayout();
        // Both paths start from the same dirty state, showing that cancel and end each clear the
        // top animator and the fling flag.
        for (boolean end : new boolean[] {false, true}) {
            overlay.topAnimator = new View(activity).animate();
            overlay.animatingForFling = true;
            AnimatorCallback callback = new AnimatorCallback(3, overlay);
            if (end) callback.onAnimationEnd(animator); else callback.onAnimationCancel(animator);
            assertNull(overlay.topAnimator);
            assertFalse(overlay.animatingForFling);
        }

        int[] finished = {0};
        ValueAnimator transition = ValueAnimator.ofFloat(0, 1).setDuration(100);
        // Kind 9 calls the transition runner; the cast picks the functional interface the lambda
        // implements.
        AnimatorCallback runner = new AnimatorCallback(9, (app.transition.TransitionRunner) () -> finished[0]++);
        transition.addListener(runner);
        transition.start();
        // Idling a second, well past the 100 ms duration, runs the animator to its end on the
        // paused main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, finished[0]);
        // getListeners can be null once the last listener is removed, so either outcome shows that
        // the callback took itself off.
        assertTrue(transition.getListeners() == null || !transition.getListeners().contains(runner));
    }

    /**
     * Lays out a 200 by 50 child that carries the behaviour inside a 600 by 100 layout, drags it
     * dx pixels right at y 10, lets any settle finish and returns the child; dismissed views are
     * appended to the caller's list, so the list accumulates across calls.
     */
    private View swipe(SwipeDismissBehavior behavior, int dx, List<View> dismissed) {
        CoordinatorLayout layout = new CoordinatorLayout(activity);
        View child = new View(activity);
        layout.addView(child, new CoordinatorLayoutParams());
        CoordinatorLayoutParams params = new CoordinatorLayoutParams(new android.view.ViewGroup.LayoutParams(200, 50));
        params.behavior = behavior;
        child.setLayoutParams(params);
        activity.setContentView(layout);
        layout.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        layout.layout(0, 0, 600, 100);
        behavior.listener = dismissed::add;
        long t = SystemClock.uptimeMillis();
        // Slow moves, so the release has no fling velocity.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 10 + dx / 2},
            {MotionEvent.ACTION_MOVE, 10 + dx}, {MotionEvent.ACTION_MOVE, 10 + dx}, {MotionEvent.ACTION_UP, 10 + dx}};
        for (int i = 0; i < steps.length; i++) {
            // Events are a second apart, with x taken from the step table and y fixed at 10; for
            // dx 100 the x values run 10, 60, 110, 110, 110.
            MotionEvent event = MotionEvent.obtain(t, t + i * 1000L, steps[i][0], steps[i][1], 10, 0);
            layout.dispatchTouchEvent(event);
            event.recycle();
        }
        // Two idle seconds let the settle or dismiss animation finish before the child is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return child;
    }

    @Test
    public void aSlowSwipeDismissesFromHalfTheWidthAndSettlesBackBelowIt() {
        List<View> dismissed = new ArrayList<>();
        // 99 pixels is short of half the 200-pixel width, so the child settles back to left 0 at
        // full alpha.
        View kept = swipe(new SwipeDismissBehavior(), 99, dismissed);
        assertEquals(0, kept.getLeft());
        assertEquals(1.0F, kept.getAlpha(), 0.0F);
        assertTrue(dismissed.isEmpty());

        // 100 pixels reaches half the width, so the child slides out by its full width to left
        // 200, fades to 0 and is reported once.
        View gone = swipe(new SwipeDismissBehavior(), 100, dismissed);
        assertEquals(200, gone.getLeft());
        assertEquals(0.0F, gone.getAlpha(), 0.0F);
        assertEquals(List.of(gone), dismissed);

        // Swiping only end to start clamps a rightward drag at the origin.
        SwipeDismissBehavior endToStart = new SwipeDismissBehavior();
        endToStart.swipeDirection = 1;
        View clamped = swipe(endToStart, 150, dismissed);
        assertEquals(0, clamped.getLeft());
        assertEquals(1, dismissed.size());
    }
}
