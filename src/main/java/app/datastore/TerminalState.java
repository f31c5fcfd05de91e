package app.datastore;

/**
 * The store is closed for good; no later state replaces this one.
 */
public final class TerminalState extends CacheState {
    public final Throwable finalException;

    public TerminalState(Throwable finalException) {
        super(Integer.MAX_VALUE);
        this.finalException = finalException;
    }
}
