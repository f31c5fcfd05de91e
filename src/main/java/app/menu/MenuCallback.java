package app.menu;

import android.view.MenuItem;

/**
 * Told by a menu when one of its items is selected and when its mode changes.
 */
public interface MenuCallback {
    boolean onMenuItemSelected(MenuContainer menu, MenuItem menuItem);

    void onMenuModeChange(MenuContainer menu);
}
