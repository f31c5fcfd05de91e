package core;

/**
 * Failed attempts of one start, shared by its setup and inbound retries.
 */
public final class ErrorInfo {
    public int count;
}
