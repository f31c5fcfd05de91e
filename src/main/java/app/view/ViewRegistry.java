package app.view;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Per-view data kept without holding the views alive.
 */
public final class ViewRegistry {
    public static final WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    private ViewRegistry() {
    }
}
