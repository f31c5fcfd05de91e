// Stand-in for the appcompat Toolbar: only the menu parts the app reads (see the class comment).
package androidx.appcompat.widget;

import app.coordinator.MultiTypeWrapper;
import app.view.MenuEntryProvider;
import app.widget.ActionMenuHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the appcompat Toolbar: only the menu parts the app's code reads (the served one
 * keeps them private). P is the callback told of menu changes, b the action menu view with its
 * presenter u, H the menu host with its providers.
 */
public class Toolbar {
    public MultiTypeWrapper P;
    public final MenuView b = new MenuView();
    public final MenuHost H = new MenuHost();

    public boolean isOverflowMenuShowing() {
        return b.u != null && b.u.isOverflowShowing();
    }

    /** The action menu view. */
    public static class MenuView {
        public ActionMenuHandler u;
    }

    /** The menu host's provider list. */
    public static class MenuHost {
        public final CopyOnWriteArrayList<MenuEntryProvider> providers = new CopyOnWriteArrayList<>();
    }
}
