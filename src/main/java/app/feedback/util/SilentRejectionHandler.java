/*
 * Discards any task the pool rejects, without raising an error, so the caller gets no sign that
 * the task never runs.
 */
package app.feedback.util;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class SilentRejectionHandler implements RejectedExecutionHandler {
    @Override // java.util.concurrent.RejectedExecutionHandler
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
    }
}
