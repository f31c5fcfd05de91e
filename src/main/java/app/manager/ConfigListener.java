package app.manager;

/**
 * The feedback manager a KeyedExecutor holds once setup has run.
 */
public interface ConfigListener {
}
