package app.list;

import android.view.View;

/**
 * The bounds a list checks its children against, along its vertical axis: the parent's inner
 * start and end, and each child's top and bottom including decor and margins.
 */
public interface BoundsCallback {
    View getChildAt(int index);

    int getParentStart();

    int getParentEnd();

    int getChildTop(View view);

    int getChildBottomMargin(View view);
}
