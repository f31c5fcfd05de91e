package lifecycle;

/**
 * Told when the host it is attached to starts and stops.
 */
public interface AppLifecycle {
    void onStart();

    void onStop();
}
