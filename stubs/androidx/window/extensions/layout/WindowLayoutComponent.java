// Stand-in: the device's window layout component interface (vendor API levels 1 and 2).
package androidx.window.extensions.layout;

import android.app.Activity;
import android.content.Context;

public interface WindowLayoutComponent {
    void addWindowLayoutInfoListener(Activity activity, java.util.function.Consumer<WindowLayoutInfo> consumer);

    void removeWindowLayoutInfoListener(java.util.function.Consumer<WindowLayoutInfo> consumer);

    void addWindowLayoutInfoListener(Context context, androidx.window.extensions.core.util.function.Consumer<WindowLayoutInfo> consumer);

    void removeWindowLayoutInfoListener(androidx.window.extensions.core.util.function.Consumer<WindowLayoutInfo> consumer);
}
