// Stand-in: the window extensions a device ships (not served by any registry); called members only.
package androidx.window.extensions;

import androidx.window.extensions.layout.WindowLayoutComponent;

public interface WindowExtensions {
    int getVendorApiLevel();

    WindowLayoutComponent getWindowLayoutComponent();
}
