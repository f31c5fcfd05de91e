// Stand-in: the device's entry point to its window extensions; it serves the stand-in device.
package androidx.window.extensions;

import androidx.window.extensions.layout.DeviceWindowLayout;
import androidx.window.extensions.layout.WindowLayoutComponent;

public final class WindowExtensionsProvider {
    private static final WindowExtensions EXTENSIONS = new WindowExtensions() {
        @Override
        public int getVendorApiLevel() {
            return 2;
        }

        @Override
        public WindowLayoutComponent getWindowLayoutComponent() {
            return DeviceWindowLayout.INSTANCE;
        }
    };

    private WindowExtensionsProvider() {
    }

    public static WindowExtensions getWindowExtensions() {
        return EXTENSIONS;
    }
}
