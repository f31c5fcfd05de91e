// Stand-in: the window layout the device's window extensions report.
package androidx.window.extensions.layout;

import java.util.List;

public class WindowLayoutInfo {
    private final List<DisplayFeature> displayFeatures;

    public WindowLayoutInfo(List<DisplayFeature> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }

    public List<DisplayFeature> getDisplayFeatures() {
        return displayFeatures;
    }
}
