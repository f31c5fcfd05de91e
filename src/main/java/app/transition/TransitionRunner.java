package app.transition;

/**
 * A running transition, finished when its animator ends.
 */
public interface TransitionRunner {
    void finish();
}
