package app.list;

import android.graphics.Rect;
import android.view.ViewGroup;

/**
 * Layout params of a list child: its margins plus the insets its item decorations add around it.
 */
public class ListLayoutParams extends ViewGroup.MarginLayoutParams {
    public final Rect decorInsets = new Rect();

    public ListLayoutParams(int width, int height) {
        super(width, height);
    }
}
