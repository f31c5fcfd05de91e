package callback;

import listener.SetupResultListener;

/**
 * A Flutter-facing result that also serves as the setup listener: the setup outcome is its result.
 */
public interface ResultCallback extends SetupResultListener {
    void onResult(String msg, boolean success);

    @Override
    default void onSetupResult(String msg, boolean success) {
        onResult(msg, success);
    }
}
