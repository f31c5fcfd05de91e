/*
 * Stand-in for the state of appcompat's ActionBarOverlayLayout that its top animation's listener
 * resets, package-private in the served AAR: the running animation and whether it is a fling.
 * It takes the served class's place on the class path; nothing in this app builds that one.
 */
package androidx.appcompat.widget;

import android.view.ViewPropertyAnimator;

public class ActionBarOverlayLayout {
    public ViewPropertyAnimator topAnimator;
    public boolean animatingForFling;
}
