package app.widget;

import app.menu.MenuContainer;
import app.menu.MenuListener;

/**
 * Presents a menu as action buttons with an overflow. The callback hears of closing menus and
 * opening submenus.
 */
public class ActionMenuHandler {
    public MenuContainer menu;
    public MenuListener callback;
    public boolean overflowShowing;

    public boolean isOverflowShowing() {
        return overflowShowing;
    }
}
