package app.behavior;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

/**
 * Moves a released view on, frame by frame, until its drag helper has settled it; then, if the
 * swipe dismissed it, tells the behaviour's listener.
 */
public final class DismissSettleTask implements Runnable {
    private final SwipeDismissBehavior behavior;
    private final View view;
    private final boolean dismiss;

    public DismissSettleTask(SwipeDismissBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        if (behavior.viewDragHelper != null && behavior.viewDragHelper.continueSettling(true)) {
            view.postOnAnimation(this);
        } else if (dismiss && behavior.listener != null) {
            behavior.listener.onDismiss(view);
        }
    }
}
