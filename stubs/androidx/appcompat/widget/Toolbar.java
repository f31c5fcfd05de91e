// Stand-in for the appcompat Toolbar: only the menu parts the app reads (see the class comment).
package androidx.appcompat.widget;

import app.coordinator.MultiTypeWrapper;
import app.view.MenuEntryProvider;
import app.widget.ActionMenuHandler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the appcompat Toolbar: only the menu parts the app's code reads (the served one
 * keeps them private). menuCallback is the callback told of menu changes, menuView the action
 * menu view with its presenter, menuHost the menu host with its providers.
 */
public class Toolbar {
    public MultiTypeWrapper menuCallback;
    public final MenuView menuView = new MenuView();
    public final MenuHost menuHost = new MenuHost();

    public boolean isOverflowMenuShowing() {
        return menuView.presenter != null && menuView.presenter.isOverflowShowing();
    }

    /** The action menu view. */
    public static class MenuView {
        public ActionMenuHandler presenter;
    }

    /** The menu host's provider list. */
    public static class MenuHost {
        public final CopyOnWriteArrayList<MenuEntryProvider> providers = new CopyOnWriteArrayList<>();
    }
}
