package app.feedback.api;

/**
 * Receives the body of a feedback server reply, or the error that stood in for it.
 */
public interface ProbeListener {
    void onResponse(String body);

    default void onError(String error) {
    }
}
