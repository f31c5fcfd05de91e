package window.adapter;

import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowInfoTrackerDecorator;

/** The decorator in use when none is set: it hands the tracker back unchanged. */
public final class EmptyDecorator implements WindowInfoTrackerDecorator {
    public static final EmptyDecorator INSTANCE = new EmptyDecorator();

    @Override
    public WindowInfoTracker decorate(WindowInfoTracker tracker) {
        return tracker;
    }
}
