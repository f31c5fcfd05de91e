/*
 * Supplies, as a no-argument Kotlin function, the window-layout backend that
 * WindowExtensionsHolder caches lazily. It asks the class loader of WindowInfoTracker for the
 * device's WindowLayoutComponent and, when one exists, wraps it in a backend chosen by vendor API
 * level. It returns null when there is no class loader or no component, or when anything throws. A
 * null result makes the holder fall back to its sidecar backend.
 */
package window.adapter;

import androidx.window.core.ConsumerAdapter;
import androidx.window.core.ExtensionsUtil;
import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.layout.SafeWindowLayoutComponentProvider;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi1;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class WindowAdapterFactory extends Lambda implements Function0 {
    public static final WindowAdapterFactory INSTANCE = new WindowAdapterFactory(0);

    @Override // Function0
    public final Object invoke() {
        Object obj = null;
        try {
            ClassLoader classLoader = WindowInfoTracker.class.getClassLoader();
            SafeWindowLayoutComponentProvider componentProvider = classLoader != null ? new SafeWindowLayoutComponentProvider(classLoader, new ConsumerAdapter(classLoader)) : null;
            if (componentProvider != null) {
                WindowLayoutComponent component = componentProvider.getWindowLayoutComponent();
                if (component != null) {
                    Intrinsics.checkNotNullExpressionValue(classLoader, "loader");
                    ConsumerAdapter loaderAdapter = new ConsumerAdapter(classLoader);
                    // For example, level 3 picks Api2, level 1 picks Api1 with the consumer
                    // adapter, and level 0 picks Api0, which takes no component.
                    int extensionVersion = ExtensionsUtil.INSTANCE.getSafeVendorApiLevel();
                    // the adapter is picked by the extension version of the device
                    obj = extensionVersion >= 2 ? new ExtensionWindowBackendApi2(component) : extensionVersion == 1 ? new ExtensionWindowBackendApi1(component, loaderAdapter) : new ExtensionWindowBackendApi0();
                }
            }
        } catch (Throwable th) {
            // The throwable is swallowed and obj stays null, so the caller takes the sidecar path.
            WindowExtensionsHolder windowExtensionsHolder = WindowExtensionsHolder.INSTANCE;
        }
        return obj;
    }

    /**
     * Arity 0 matches Function0; INSTANCE is the instance handed to the lazy cache.
     */
    public WindowAdapterFactory(int arity) {
        super(arity);
    }
}
