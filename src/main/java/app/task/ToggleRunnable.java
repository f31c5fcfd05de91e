package app.task;

import app.metrics.ReportSession;
import app.util.Handlers;

/**
 * Runs once a session has stayed stopped for its delay: sends what the store holds now, instead of
 * waiting for the next turn of the send cycle.
 */
public final class ToggleRunnable implements Runnable {
    public final int kind;
    public final ReportSession session;

    public ToggleRunnable(int kind, ReportSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void run() {
        if (!session.running) {
            Handlers.mainHandler.getHandler().removeCallbacks(session.reporter.cleanupTask);
            Handlers.post(session.reporter.cleanupTask);
        }
    }
}
