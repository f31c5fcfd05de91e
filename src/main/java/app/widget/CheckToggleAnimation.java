package app.widget;

import android.animation.Animator;
import android.widget.Checkable;

/**
 * A check toggle played in two animations: when the first ends, the checkable takes its new state
 * and the next animation starts.
 */
public final class CheckToggleAnimation {
    public final Checkable checkable;
    public final boolean checkedAfter;
    public final Animator nextAnimation;

    public CheckToggleAnimation(Checkable checkable, boolean checkedAfter, Animator nextAnimation) {
        this.checkable = checkable;
        this.checkedAfter = checkedAfter;
        this.nextAnimation = nextAnimation;
    }
}
