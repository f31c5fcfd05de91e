// Stand-in for the fragment library's menu provider, under the name the app calls (see the class comment).
package androidx.fragment.app;

import app.menu.MenuContainer;
import app.view.MenuEntryProvider;

/**
 * Stand-in for the fragment library's menu provider (the served fragment library has it under no
 * public name): a is the fragment side, whose t(menu) prepares the fragments' options menu.
 */
public class Y_2 implements MenuEntryProvider {
    public final Fragments a;

    public Y_2(Fragments a) {
        this.a = a;
    }

    /** The fragment side of the provider. */
    public interface Fragments {
        void t(MenuContainer menu);
    }
}
