package app.windowlayout;

import java.lang.reflect.Method;

/**
 * A registered listener: dispose calls the remove method on the object it was added to, with the
 * same listener instance.
 */
public final class ListenerSubscription {
    private final Method removeMethod;
    private final Object owner;
    private final Object listener;

    public ListenerSubscription(Method removeMethod, Object owner, Object listener) {
        this.removeMethod = removeMethod;
        this.owner = owner;
        this.listener = listener;
    }

    public void dispose() throws ReflectiveOperationException {
        removeMethod.invoke(owner, listener);
    }
}
