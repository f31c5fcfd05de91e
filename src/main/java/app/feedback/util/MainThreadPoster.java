/*
 * Posts a ResultDelivery carrying the code and message to the main looper, ignoring a null
 * pendingResult.
 */
package app.feedback.util;

import android.os.Handler;
import android.os.Looper;

import app.callback.ResultDelivery;
import app.feedback.PendingResult;

public abstract class MainThreadPoster {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postResult(PendingResult pendingResult, int code, String message) {
        if (pendingResult == null) {
            return;
        }
        mainHandler.post(new ResultDelivery(pendingResult, code, message));
    }
}
