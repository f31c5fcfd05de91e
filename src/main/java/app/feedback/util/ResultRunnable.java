/*
 * A Runnable with two modes chosen by constructor: the three-argument one sets mode 0 and ignores
 * d and t, and the one-argument one sets mode 1, which reports "true" as a success through the
 * callback's result.
 */
package app.feedback.util;

import app.feedback.PendingResult;

public final class ResultRunnable implements Runnable {
    public final int mode;
    public final PendingResult callback;

    public ResultRunnable(PendingResult result, long d, long t) {
        mode = 0;
        this.callback = result;
    }

    public ResultRunnable(PendingResult result) {
        mode = 1;
        this.callback = result;
    }

    @Override // Runnable
    public final void run() {
        switch (mode) {
            case 0:
                // Mode 0 only dereferences the callback, so a null callback throws
                // NullPointerException and nothing else happens.
                this.callback.getClass();
                break;
            default:
                PendingResult pendingResult = this.callback;
                pendingResult.result.success("true");
                break;
        }
    }
}
