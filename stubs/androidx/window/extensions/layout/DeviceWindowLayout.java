// Stand-in: the device side of the window extensions. It holds the device's current window layout
// (no display features until setWindowLayoutInfo reports one, as a fold would) and hands it to
// each listener when it is added and whenever it changes.
package androidx.window.extensions.layout;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceWindowLayout implements WindowLayoutComponent {
    public static final DeviceWindowLayout INSTANCE = new DeviceWindowLayout();

    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private volatile WindowLayoutInfo current = new WindowLayoutInfo(Collections.emptyList());

    public void setWindowLayoutInfo(WindowLayoutInfo info) {
        current = info;
        for (Object listener : listeners) {
            send(listener, info);
        }
    }

    @SuppressWarnings("unchecked")
    private static void send(Object listener, WindowLayoutInfo info) {
        if (listener instanceof java.util.function.Consumer) {
            ((java.util.function.Consumer<WindowLayoutInfo>) listener).accept(info);
        } else {
            ((androidx.window.extensions.core.util.function.Consumer<WindowLayoutInfo>) listener).accept(info);
        }
    }

    private void add(Object listener) {
        listeners.add(listener);
        send(listener, current);
    }

    @Override
    public void addWindowLayoutInfoListener(Activity activity, java.util.function.Consumer<WindowLayoutInfo> consumer) {
        add(consumer);
    }

    @Override
    public void removeWindowLayoutInfoListener(java.util.function.Consumer<WindowLayoutInfo> consumer) {
        listeners.remove(consumer);
    }

    @Override
    public void addWindowLayoutInfoListener(Context context, androidx.window.extensions.core.util.function.Consumer<WindowLayoutInfo> consumer) {
        add(consumer);
    }

    @Override
    public void removeWindowLayoutInfoListener(androidx.window.extensions.core.util.function.Consumer<WindowLayoutInfo> consumer) {
        listeners.remove(consumer);
    }
}
