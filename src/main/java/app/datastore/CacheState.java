package app.datastore;

/**
 * A state of the cached data. The version orders data states: a newer read has a higher version.
 */
public abstract class CacheState {
    public final int version;

    protected CacheState(int version) {
        this.version = version;
    }
}
