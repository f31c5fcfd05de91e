package app.datastore;

/**
 * The last read failed; a later read may still succeed.
 */
public final class ReadErrorState extends CacheState {
    public final Throwable readException;

    public ReadErrorState(Throwable readException, int version) {
        super(version);
        this.readException = readException;
    }
}
