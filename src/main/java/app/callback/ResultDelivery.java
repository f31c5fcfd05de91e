package app.callback;

import app.feedback.PendingResult;

/** Answers a pending Flutter call with an error: code as the error code and message as its text. */
public final class ResultDelivery implements Runnable {
    public final PendingResult pendingResult;
    public final int code;
    public final String message;

    public ResultDelivery(PendingResult pendingResult, int code, String message) {
        this.pendingResult = pendingResult;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        pendingResult.result.error(String.valueOf(code), message, null);
    }
}
