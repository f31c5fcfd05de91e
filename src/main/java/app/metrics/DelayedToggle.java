/*
 * Flips a ClientConfig2's enabled flag and its session's running flag in step. Mode 0 turns both
 * off and queues the session's toggle task to run after 3 seconds; any other mode turns both on
 * and cancels a queued toggle task. Each branch acts only while the flags are not yet in the
 * target state, so a second run of the same mode changes nothing.
 */
package app.metrics;

import app.util.Handlers;

public final class DelayedToggle implements Runnable {
    public final int mode;
    public final ClientConfig2 owner;

    /**
     * The owner's session must be set before this runs, since both branches read its running flag.
     */
    public final void run() {
        switch (this.mode) {
            case 0:
                ClientConfig2 clientConfig = this.owner;
                if (clientConfig.enabled) {
                    clientConfig.enabled = false;
                    ReportSession session = clientConfig.session;
                    if (session.running) {
                        session.running = false;
                        // Removing first keeps at most one queued copy of the toggle task before
                        // the 3-second repost.
                        Handlers.mainHandler.getHandler().removeCallbacks(session.toggleTask);
                        if (!session.running) {
                            Handlers.postDelayed(session.toggleTask, 3000L);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                ClientConfig2 clientConfig2 = this.owner;
                if (!clientConfig2.enabled) {
                    clientConfig2.enabled = true;
                    ReportSession session2 = clientConfig2.session;
                    if (!session2.running) {
                        session2.running = true;
                        Handlers.mainHandler.getHandler().removeCallbacks(session2.toggleTask);
                        if (!session2.running) {
                            Handlers.postDelayed(session2.toggleTask, 3000L);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }

    public DelayedToggle(ClientConfig2 clientConfig2, int i) {
        this.mode = i;
        this.owner = clientConfig2;
    }
}
