/*
 * Routes Animator lifecycle callbacks to one of several targets, chosen by the integer kind fixed
 * at construction, so a single listener class serves several animation owners. The target must be
 * of the class its kind implies, or the cast inside the callback throws ClassCastException. Kind 1
 * forwards start, end and cancel to a ViewAnimationListener. Kinds 0 and 3 clear the owner's
 * record of its running animator, and kind 2 flips a checkable and chains a next animation. Any
 * other kind finishes a TransitionRunner when the animation ends.
 */
package app.animation;

import app.view.ViewAnimationListener;

import app.widget.CheckToggleAnimation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

import app.transition.TransitionRunner;

public final class AnimatorCallback extends AnimatorListenerAdapter {
    public final int kind;
    public final Object target;

    public AnimatorCallback(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    /**
     * Shortcut for kind 1 with a ViewAnimationListener as target.
     */
    public AnimatorCallback(ViewAnimationListener callback, View view) {
        super();
        kind = 1;
        target = callback;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        switch (kind) {
            case 1:
                ((ViewAnimationListener) this.target).onCancel();
                return;
            case 3:
                {
                    // Cancel and end do the same reset for kind 3, so the layout drops its
                    // animator reference and fling flag however the animation stops.
                    ActionBarOverlayLayout layout = (ActionBarOverlayLayout) this.target;
                    layout.topAnimator = null;
                    layout.animatingForFling = false;
                    return;
                }
            default:
                super.onAnimationCancel(animator);
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 0:
                ((HideBottomViewOnScrollBehavior) this.target).currentAnimator = null;
                return;
            case 1:
                ((ViewAnimationListener) this.target).onEnd();
                return;
            case 2:
                {
                    CheckToggleAnimation holder = (CheckToggleAnimation) this.target;
                    // The checked state changes only once the first animation has finished, and
                    // only then does the follow-up animation start.
                    holder.checkable.setChecked(holder.checkedAfter);
                    holder.nextAnimation.start();
                    return;
                }
            case 3:
                {
                    ActionBarOverlayLayout layout = (ActionBarOverlayLayout) this.target;
                    layout.topAnimator = null;
                    layout.animatingForFling = false;
                    return;
                }
            default:
                ((TransitionRunner) this.target).finish();
                animator.removeListener(this);
                return;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {
        switch (kind) {
            case 1:
                ((ViewAnimationListener) this.target).onStart();
                return;
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
