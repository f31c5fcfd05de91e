package app.callback;

/**
 * Receives a request's outcome: success flag, message and the result value.
 */
public interface TriResultCallback {
    Object onResult(Object success, Object msg, Object value);
}
