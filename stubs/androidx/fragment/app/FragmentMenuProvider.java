// Stand-in for the fragment library's menu provider (see the class comment).
package androidx.fragment.app;

import app.menu.MenuContainer;
import app.view.MenuEntryProvider;

/**
 * Stand-in for the fragment library's menu provider (the served fragment library has it under no
 * public name): fragments is the fragment side, which prepares the fragments' options menu.
 */
public class FragmentMenuProvider implements MenuEntryProvider {
    public final Fragments fragments;

    public FragmentMenuProvider(Fragments fragments) {
        this.fragments = fragments;
    }

    /** The fragment side of the provider. */
    public interface Fragments {
        void prepareOptionsMenu(MenuContainer menu);
    }
}
