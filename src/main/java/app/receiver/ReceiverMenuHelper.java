/*
 * Abstract helper whose two untyped fields serve one of two uses, chosen by the constructor. Built
 * with a HostContext, it registers an ActionReceiver on the host's context for the filter the
 * subclass supplies, and can remove it again. Built with a Context, it wraps support menu items
 * and caches each wrapper by its item.
 */
package app.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.util.ArrayMap;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.core.internal.view.SupportMenuItem;

public abstract class ReceiverMenuHelper {
    // Holds the HostContext for receiver use, or the wrapped-item cache for menu use.
    public Object host;
    // Holds the registered ActionReceiver, or the Context for menu use.
    public Object receiver;

    public ReceiverMenuHelper(Context context) {
        this.receiver = context;
    }

    public ReceiverMenuHelper(HostContext hostContext) {
        this.host = hostContext;
    }

    public abstract IntentFilter createIntentFilter();

    public abstract int getFlags();

    public abstract void onAction();

    /**
     * Unregistering first means repeated calls never leave two registrations, and a filter with no
     * actions leaves nothing registered.
     */
    public void register() {
        unregister();
        IntentFilter createIntentFilter = createIntentFilter();
        if (createIntentFilter.countActions() == 0) {
            return;
        }
        // The receiver is created only when none is held and is reused for later registrations.
        if (((ActionReceiver) this.receiver) == null) {
            this.receiver = new ActionReceiver(this);
        }
        ((HostContext) this.host).context.registerReceiver((ActionReceiver) this.receiver, createIntentFilter);
    }

    public void unregister() {
        ActionReceiver actionReceiver = (ActionReceiver) this.receiver;
        if (actionReceiver != null) {
            // An IllegalArgumentException from unregistering a receiver the context no longer
            // holds is swallowed.
            try {
                ((HostContext) this.host).context.unregisterReceiver(actionReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            // The field is cleared even after a swallowed exception, so the next register builds a
            // new receiver.
            this.receiver = null;
        }
    }

    public MenuItem wrapMenuItem(MenuItem item) {
        // Plain menu items are returned unchanged, and only support items are wrapped.
        if (!(item instanceof SupportMenuItem)) {
            return item;
        }
        SupportMenuItem key = (SupportMenuItem) item;
        if (((ArrayMap) this.host) == null) {
            this.host = new ArrayMap();
        }
        MenuItem orDefault = (MenuItem) ((ArrayMap) this.host).getOrDefault(key, null);
        // The first call for an item builds its wrapper with the stored context and caches it, so
        // later calls return that same object.
        if (orDefault == null) {
            orDefault = new MenuItemWrapperICS((Context) this.receiver, key);
            ((ArrayMap) this.host).put(key, orDefault);
        }
        return orDefault;
    }
}
