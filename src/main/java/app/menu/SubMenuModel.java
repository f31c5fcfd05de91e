package app.menu;

import android.view.MenuItem;

/**
 * A submenu, opened from an item of its parent menu. Its root is the parent's root.
 */
public class SubMenuModel extends MenuContainer {
    public final MenuContainer parentMenu;
    public final MenuItem item;

    public SubMenuModel(MenuContainer parentMenu, MenuItem item) {
        this.parentMenu = parentMenu;
        this.item = item;
    }

    @Override
    public MenuContainer getRootMenu() {
        return parentMenu.getRootMenu();
    }
}
