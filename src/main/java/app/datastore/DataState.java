package app.datastore;

/**
 * Data read or written at the given version.
 */
public final class DataState extends CacheState {
    public final Object value;

    public DataState(Object value, int version) {
        super(version);
        this.value = value;
    }
}
