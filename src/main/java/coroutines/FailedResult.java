package coroutines;

/**
 * The state of a job whose block threw: the cause, and whether it was already handled.
 */
public class FailedResult {
    public final Throwable cause;
    public volatile boolean handled;

    public FailedResult(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }

    @Override
    public String toString() {
        return "FailedResult[" + cause + "]";
    }
}
