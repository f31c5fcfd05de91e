package app.menu;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A menu. Closing it tells each of its listeners once; a close started while one runs is ignored.
 */
public class MenuContainer {
    public final CopyOnWriteArrayList<MenuListener> listeners = new CopyOnWriteArrayList<>();
    private boolean closing;

    public MenuContainer getRootMenu() {
        return this;
    }

    public final void close(boolean allMenusAreClosing) {
        if (closing) {
            return;
        }
        closing = true;
        for (MenuListener listener : listeners) {
            listener.onCloseMenu(this, allMenusAreClosing);
        }
        closing = false;
    }
}
