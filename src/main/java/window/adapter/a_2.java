package window.adapter;

import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowInfoTrackerDecorator;

/** The decorator in use when none is set: it hands the tracker back unchanged. */
public final class a_2 implements WindowInfoTrackerDecorator {
    public static final a_2 a = new a_2();

    @Override
    public WindowInfoTracker decorate(WindowInfoTracker tracker) {
        return tracker;
    }
}
