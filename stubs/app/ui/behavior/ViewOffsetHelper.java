/*
 * Stand-in for the view offset helper of the material library, which the served AAR keeps
 * package-private: the view and the top and left it was laid out at, the base that
 * ViewOffsetBehavior measures offsets from.
 */
package app.ui.behavior;

import android.view.View;

public final class ViewOffsetHelper {
    public int layoutTop;
    public int layoutLeft;
    public final View view;

    public ViewOffsetHelper(View view) {
        this.view = view;
    }
}
