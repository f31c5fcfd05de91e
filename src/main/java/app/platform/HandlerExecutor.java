/*
 * Adapts an Android Handler to Executor, so each task is posted to the handler's thread; a post
 * the handler refuses becomes RejectedExecutionException, and a null runnable throws
 * NullPointerException first.
 */
package app.platform;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        runnable.getClass();
        Handler handler = this.handler;
        if (!handler.post(runnable)) {
            throw new RejectedExecutionException(handler + " is shutting down");
        }
    }
}
