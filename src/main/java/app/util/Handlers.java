package app.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The metrics' own worker thread: flushing, pruning and sending run on it, off the UI thread, as
 * network calls must.
 */
public final class Handlers {
    public static final Handlers mainHandler = new Handlers();
    private Handler handler;

    public synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("metrics");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void post(Runnable runnable) {
        mainHandler.getHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.getHandler().postDelayed(runnable, delayMillis);
    }
}
