/*
 * Stand-in for the material library's HideBottomViewOnScrollBehavior, whose running animation the
 * served AAR keeps private: only that animation, cleared when it ends.
 */
package com.google.android.material.behavior;

import android.view.ViewPropertyAnimator;

import app.coordinator.LayoutBehavior;

public class HideBottomViewOnScrollBehavior extends LayoutBehavior {
    public ViewPropertyAnimator currentAnimator;
}
