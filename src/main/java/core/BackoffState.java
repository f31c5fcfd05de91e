package core;

/**
 * The wait before the next retry of one start, in milliseconds; doubled after each failure.
 */
public final class BackoffState {
    public long delay;
}
