package window.adapter;

import androidx.window.extensions.layout.WindowLayoutComponent;

import window.adapter.e_2;
import window.adapter.h_2;

public final class WindowAdapterFactory extends d2.i implements c2.a_2 {
    public static final WindowAdapterFactory INSTANCE = new WindowAdapterFactory(0);

    @Override // c2.a_2
    public final Object a() {
        // Stays null when there is no class loader or no layout component, or when anything
        // throws, so callers get null instead of an exception.
        Object obj = null;
        try {
            ClassLoader classLoader = h_2.class.getClassLoader();
            // The loader is handed to both the provider and the version 1 adapter.
            e_2 componentProvider = classLoader != null ? new e_2(classLoader, new A.b_2(25, classLoader)) : null;
            if (componentProvider != null) {
                WindowLayoutComponent component = componentProvider.a();
                if (component != null) {
                    d2.h_2.e("loader", classLoader);
                    A.b_2 loaderAdapter = new A.b_2(25, classLoader);
                    int extensionVersion = v0.e_2.a();
                    // the adapter is picked by the extension version of the device
                    obj = extensionVersion >= 2 ? new A0.d_2(component) : extensionVersion == 1 ? new A0.c_2(component, loaderAdapter) : new A0.a_2();
                }
            }
        } catch (Throwable th) {
            WindowExtensionsHolder windowExtensionsHolder = WindowExtensionsHolder.INSTANCE;
        }
        return obj;
    }

    public WindowAdapterFactory(int arity) {
        super(arity);
    }
}
