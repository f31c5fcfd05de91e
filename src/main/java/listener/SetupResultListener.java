package listener;

/**
 * Hears the outcome of the setup-config request.
 */
public interface SetupResultListener {
    void onSetupResult(String msg, boolean success);
}
