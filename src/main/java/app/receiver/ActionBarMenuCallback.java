package app.receiver;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.menu.MenuContainer;

/**
 * Links the menu of an action bar drawn by a toolbar to the window's panel callbacks.
 */
public class ActionBarMenuCallback {
    public final ActionBar actionBar;
    public final WindowCallback windowCallback;

    public ActionBarMenuCallback(ActionBar actionBar, WindowCallback windowCallback) {
        this.actionBar = actionBar;
        this.windowCallback = windowCallback;
    }

    /** An action bar drawn by a toolbar. */
    public static class ActionBar {
        public final Toolbar decorToolbar;

        public ActionBar(Toolbar decorToolbar) {
            this.decorToolbar = decorToolbar;
        }
    }

    /** The window's panel callbacks, as far as the action bar's menu uses them. */
    public interface WindowCallback {
        boolean onPreparePanel(int featureId, View view, MenuContainer menu);

        boolean onMenuOpened(int featureId, MenuContainer menu);

        void onPanelClosed(int featureId, MenuContainer menu);
    }
}
