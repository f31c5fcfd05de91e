// Stand-in for AndroidX core's HandlerCompat helper (internal, not public API of the served AAR):
// an asynchronous handler on the given looper.
package i0;

import android.os.Handler;
import android.os.Looper;

public final class i {
    private i() {
    }

    public static Handler a(Looper looper) {
        return Handler.createAsync(looper);
    }
}
