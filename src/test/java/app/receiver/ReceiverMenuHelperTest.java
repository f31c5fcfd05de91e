/*
 * Tests ReceiverMenuHelper through a subclass: repeated register and unregister calls must leave
 * at most one live receiver, with an empty IntentFilter ending up unregistered, and wrapMenuItem
 * must give each SupportMenuItem one cached MenuItemWrapperICS while passing other MenuItems
 * through unchanged. broadcast() sends an app-local intent and idles the main looper so it is
 * delivered before the asserts.
 */
package app.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.core.internal.view.SupportMenuItem;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ReceiverMenuHelperTest {
    /**
     * Subclass whose filter follows the action field and whose onAction counts deliveries.
     */
    static class Helper extends ReceiverMenuHelper {
        String action;
        int actions;

        Helper(Object host) {
            // Passes a null HostContext and then sets host directly.
            super((HostContext) null);
            this.host = host;
        }

        Helper(Context context) {
            super(context);
        }

        @Override
        public IntentFilter createIntentFilter() {
            IntentFilter filter = new IntentFilter();
            // A null action yields an empty filter.
            if (action != null) filter.addAction(action);
            return filter;
        }

        @Override
        public int getFlags() {
            return Context.RECEIVER_NOT_EXPORTED;
        }

        @Override
        public void onAction() {
            actions++;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private void broadcast() {
        // Setting the package keeps the broadcast inside this app, as required for a receiver
        // registered not exported.
        context.sendBroadcast(new Intent("test.ACTION").setPackage(context.getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredReceiverRunsTheActionOnceEvenWhenRegisteredTwice() {
        Helper helper = new Helper(new HostContext(context));
        helper.action = "test.ACTION";
        helper.register();
        // A second register must not add a second receiver, so one broadcast counts once.
        helper.register();
        broadcast();
        assertEquals(1, helper.actions);

        helper.unregister();
        // A second unregister must not throw.
        helper.unregister();
        broadcast();
        assertEquals(1, helper.actions);

        // An empty filter leaves the helper unregistered.
        helper.register();
        helper.action = null;
        // Registering again with an empty filter drops the registration made just above.
        helper.register();
        broadcast();
        assertEquals(1, helper.actions);
    }

    @Test
    public void supportItemsGetOneCachedWrapperAndOthersPassThrough() {
        Helper helper = new Helper(context);
        // A proxy SupportMenuItem with identity hashCode and equals, so it can serve as a cache
        // key; every other method returns null.
        SupportMenuItem item = (SupportMenuItem) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {SupportMenuItem.class}, (proxy, method, args) -> method.getName().equals("hashCode")
                        ? System.identityHashCode(proxy) : method.getName().equals("equals") ? proxy == args[0] : null);
        MenuItem wrapped = helper.wrapMenuItem(item);
        assertTrue(wrapped instanceof MenuItemWrapperICS);
        assertNotSame(item, wrapped);
        // The second call returns the cached wrapper, not a new one.
        assertSame(wrapped, helper.wrapMenuItem(item));
        MenuItem plain = (MenuItem) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MenuItem.class}, (proxy, method, args) -> null);
        // A MenuItem that is not a SupportMenuItem comes back as itself.
        assertSame(plain, helper.wrapMenuItem(plain));
    }
}
