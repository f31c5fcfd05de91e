package app.list;

import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the children of a list view. It reads the children and padding of the list it is
 * attached to, and keeps the list's height as last measured.
 */
public class ListLayoutManager {
    public final ViewGroup list;
    public int height;

    public ListLayoutManager(ViewGroup list) {
        this.list = list;
    }

    public View getChildAt(int index) {
        return list.getChildAt(index);
    }

    public int getTopPadding() {
        return list.getPaddingTop();
    }

    public int getBottomPadding() {
        return list.getPaddingBottom();
    }
}
