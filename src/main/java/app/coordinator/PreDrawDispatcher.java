/*
 * Calls the layout's j with 0 before each frame is drawn and always returns true, so drawing goes
 * ahead.
 */
package app.coordinator;

import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class PreDrawDispatcher implements ViewTreeObserver.OnPreDrawListener {
    public final CoordinatorLayout layout;

    public PreDrawDispatcher(CoordinatorLayout coordinatorLayout) {
        this.layout = coordinatorLayout;
    }

    @Override
    public boolean onPreDraw() {
        this.layout.j(0);
        return true;
    }
}
