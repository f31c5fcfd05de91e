package app.menu;

/**
 * Told when a menu closes and when a submenu is about to open; returning true from
 * onOpenSubMenu means the submenu was handled.
 */
public interface MenuListener {
    void onCloseMenu(MenuContainer menu, boolean closing);

    boolean onOpenSubMenu(MenuContainer menu);
}
