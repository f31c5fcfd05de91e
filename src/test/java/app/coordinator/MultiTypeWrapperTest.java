/*
 * Checks MultiTypeWrapper, which takes a kind number and a target object and then plays one of
 * several roles. Those roles are menu presenter callback, menu mode callback, window-insets
 * listener, list child bounds, Gson object construction, versioned cache cell, data-store proxy
 * and window-layout listener adapter. Each test wraps a hand-built target, then asserts on what
 * the target records or on the shared log that the menu and layout listeners append to. Kind 0 is
 * used with several unrelated targets.
 */
package app.coordinator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentMenuProvider;

import app.datastore.CacheState;
import app.datastore.DataRepository;
import app.datastore.DataState;
import app.datastore.ReadErrorState;
import app.datastore.TerminalState;
import app.datastore.UninitializedState;
import app.list.ListLayoutManager;
import app.list.ListLayoutParams;
import app.menu.MenuContainer;
import app.menu.MenuListener;
import app.menu.SubMenuModel;
import app.receiver.ActionBarMenuCallback;
import app.widget.ActionMenuHandler;
import app.windowlayout.ListenerSubscription;

import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.flow.Flow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MultiTypeWrapperTest {
    /**
     * Shared by the menu listeners, the window callback and the layout listener, so one list shows
     * the order of every call.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * Logs each close with its flag and each submenu request, answering the request with opens.
     */
    private MenuListener listener(String name, boolean opens) {
        return new MenuListener() {
            @Override
            public void onCloseMenu(MenuContainer menu, boolean closing) {
                log.add(name + " closed " + closing);
            }

            @Override
            public boolean onOpenSubMenu(MenuContainer menu) {
                log.add(name + " opens");
                return opens;
            }
        };
    }

    @Test
    public void presenterClosesRootBeforeTellingCallbackAndOpensOnlySubmenus() {
        ActionMenuHandler presenter = new ActionMenuHandler();
        presenter.menu = new MenuContainer();
        presenter.menu.listeners.add(listener("root", false));
        presenter.callback = listener("callback", true);
        MultiTypeWrapper wrapper = new MultiTypeWrapper(0, presenter);
        SubMenuModel sub = new SubMenuModel(presenter.menu, new RoboMenuItem());

        // Closing from a submenu first closes the root menu with closing false, then passes the
        // original true to the callback.
        wrapper.onCloseMenu(sub, true);
        assertEquals(List.of("root closed false", "callback closed true"), log);
        // The root menu yields false, while the submenu yields the callback's true.
        assertFalse(wrapper.onOpenSubMenu(presenter.menu));
        assertTrue(wrapper.onOpenSubMenu(sub));
    }

    @Test
    public void menuModeChangeReachesPanelsProvidersAndChainedCallback() {
        Toolbar toolbar = new Toolbar();
        toolbar.menuView.presenter = new ActionMenuHandler();
        boolean[] prepared = {false};
        ActionBarMenuCallback.WindowCallback window = new ActionBarMenuCallback.WindowCallback() {
            @Override
            public boolean onPreparePanel(int featureId, View view, MenuContainer menu) {
                log.add("prepare " + featureId);
                return prepared[0];
            }

            @Override
            public boolean onMenuOpened(int featureId, MenuContainer menu) {
                log.add("opened " + featureId);
                return true;
            }

            @Override
            public void onPanelClosed(int featureId, MenuContainer menu) {
                log.add("closed " + featureId);
            }
        };
        // Kind 16 wraps the action bar callback, whose window callback logs feature ids.
        MultiTypeWrapper actionBar = new MultiTypeWrapper(16,
                new ActionBarMenuCallback(new ActionBarMenuCallback.ActionBar(toolbar), window));
        MenuContainer menu = new MenuContainer();
        toolbar.menuView.presenter.overflowShowing = true;
        // With the overflow showing, the panel is closed under id 108. With it hidden, the panel
        // is prepared under id 0 and opened under 108 only when prepare returns true, so the
        // middle call logs just a prepare.
        actionBar.onMenuModeChange(menu);
        toolbar.menuView.presenter.overflowShowing = false;
        actionBar.onMenuModeChange(menu);
        prepared[0] = true;
        actionBar.onMenuModeChange(menu);
        assertEquals(List.of("closed 108", "prepare 0", "prepare 0", "opened 108"), log);

        log.clear();
        // A menu provider and a chained callback show the order kept by kind 0 on the toolbar: the
        // provider first, then the action bar callback.
        toolbar.menuHost.providers.add(new FragmentMenuProvider(m -> log.add("provider")));
        toolbar.menuCallback = actionBar;
        MultiTypeWrapper toolbarCallback = new MultiTypeWrapper(0, toolbar);
        toolbarCallback.onMenuModeChange(menu);
        toolbar.menuView.presenter.overflowShowing = true;
        // The second call, with the overflow showing, adds only a close and no second provider
        // entry.
        toolbarCallback.onMenuModeChange(menu);
        assertEquals(List.of("provider", "prepare 0", "opened 108", "closed 108"), log);
        assertFalse(toolbarCallback.onMenuItemSelected(menu, new RoboMenuItem()));
    }

    @Test
    public void newInsetsDecideDrawingAndEqualOnesAreIgnored() {
        CoordinatorLayout layout = new CoordinatorLayout(RuntimeEnvironment.getApplication());
        MultiTypeWrapper listener = new MultiTypeWrapper(0, layout);
        WindowInsetsCompat top = new WindowInsetsCompat.Builder()
                .setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build();
        // The listener hands back the very insets it was given, stores that same instance on the
        // layout, sets p and turns drawing on for a non-zero top inset.
        assertSame(top, listener.onApplyWindowInsets(layout, top));
        assertSame(top, layout.o);
        assertTrue(layout.p);
        assertFalse(layout.willNotDraw());
        // p is cleared so that the next call shows an equal copy of the insets leaves it alone.
        layout.p = false;
        listener.onApplyWindowInsets(layout, new WindowInsetsCompat(top));
        assertFalse(layout.p);
        // Empty insets turn drawing off again.
        listener.onApplyWindowInsets(layout, new WindowInsetsCompat.Builder().build());
        assertTrue(layout.willNotDraw());
    }

    @Test
    public void listBoundsCountPaddingDecorAndMargins() {
        ViewGroup list = new ViewGroup(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
            }
        };
        // Padding top 10 and bottom 16 with an 800-pixel height give a usable range of 10 to 784.
        list.setPadding(0, 10, 0, 16);
        View child = new View(list.getContext());
        ListLayoutParams params = new ListLayoutParams(50, 100);
        params.topMargin = 8;
        params.bottomMargin = 8;
        params.decorInsets.set(0, 4, 0, 4);
        list.addView(child, params);
        child.layout(0, 100, 50, 200);
        ListLayoutManager manager = new ListLayoutManager(list);
        manager.height = 800;
        MultiTypeWrapper bounds = new MultiTypeWrapper(0, manager);

        assertSame(child, bounds.getChildAt(0));
        assertEquals(10, bounds.getParentStart());
        assertEquals(784, bounds.getParentEnd());
        // The top is the child's top less its decoration and margin, 100 minus 4 minus 8 = 88; the
        // bottom adds them, 200 plus 4 plus 8 = 212.
        assertEquals(88, bounds.getChildTop(child));
        assertEquals(212, bounds.getChildBottomMargin(child));
    }

    @Test
    public void enumSetConstructorNeedsAConcreteElementType() {
        // The type token carries TimeUnit as the element type, so an empty EnumSet of it can be
        // made; raw EnumSet.class gives no element type and fails with JsonIOException.
        Object set = new MultiTypeWrapper(0, new TypeToken<EnumSet<TimeUnit>>() {}.getType()).construct();
        assertEquals(EnumSet.noneOf(TimeUnit.class), set);
        assertThrows(JsonIOException.class, () -> new MultiTypeWrapper(0, EnumSet.class).construct());
    }

    @Test
    public void cachedStateGivesWayOnlyToNewerDataOrFromErrors() {
        // Kind 11 with no target is a cache cell that starts uninitialized.
        MultiTypeWrapper cell = new MultiTypeWrapper(11);
        assertSame(UninitializedState.INSTANCE, cell.getState());
        CacheState error = new ReadErrorState(new Exception(), 5);
        cell.updateState(error);
        DataState v3 = new DataState("a", 3);
        // Data replaces a read error even with a lower version, 3 against the error's 5.
        cell.updateState(v3);
        assertSame(v3, cell.getState());
        // The same version 3 is not newer, so v3 stays.
        cell.updateState(new DataState("b", 3));
        assertSame(v3, cell.getState());
        TerminalState closed = new TerminalState(new Exception());
        cell.updateState(closed);
        // Once the cell is terminal, even version 9 data is ignored.
        cell.updateState(new DataState("c", 9));
        assertSame(closed, cell.getState());

        MultiTypeWrapper odd = new MultiTypeWrapper(11);
        // An anonymous CacheState subclass is accepted as the first state, but the next update has
        // no branch for it and throws.
        odd.updateState(new CacheState(1) {});
        assertThrows(NoWhenBranchMatchedException.class, () -> odd.updateState(v3));
    }

    @Test
    public void updateDataRunsTheTransformInTheWrappedStore() {
        DataRepository store = new DataRepository() {
            Object value = "a";

            @Override
            public Flow getData() {
                return null;
            }

            @Override
            public Object updateData(app.callback.BinaryFunction transform, kotlin.coroutines.Continuation c) {
                value = transform.invoke(value, c);
                return value;
            }
        };
        // The wrapper passes the transform to the store, which applies it to "a" and returns "ab".
        assertEquals("ab", new MultiTypeWrapper(0, store).updateData((v, c) -> v + "b", null));
    }

    /** A window extension as the wrapper finds it by reflection. */
    public static class Extension {
        /**
         * Registered consumers in order; the test calls them directly to act as the extension.
         */
        public final List<Consumer<Object>> listeners = new ArrayList<>();

        public void addWindowLayoutInfoListener(Activity activity, Consumer<Object> consumer) {
            listeners.add(consumer);
        }

        public void removeWindowLayoutInfoListener(Consumer<Object> consumer) {
            listeners.remove(consumer);
        }
    }

    @Test
    public void windowLayoutListenerForwardsValuesUntilDisposed() throws Exception {
        Extension extension = new Extension();
        // Kind 0 with a class loader is the adapter that registers with the extension by
        // reflection.
        MultiTypeWrapper adapter = new MultiTypeWrapper(0, getClass().getClassLoader());
        ListenerSubscription subscription = adapter.registerWindowLayoutListener(extension,
                Reflection.getOrCreateKotlinClass(String.class), Robolectric.buildActivity(Activity.class).get(),
                value -> {
                    log.add((String) value);
                    return Unit.INSTANCE;
                });
        extension.listeners.get(0).accept("layout");
        assertEquals(List.of("layout"), log);
        // A value that is not a String makes the registered consumer throw ClassCastException.
        assertThrows(ClassCastException.class, () -> extension.listeners.get(0).accept(5));
        // Disposing the subscription removes the very consumer it registered.
        subscription.dispose();
        assertTrue(extension.listeners.isEmpty());
    }
}
