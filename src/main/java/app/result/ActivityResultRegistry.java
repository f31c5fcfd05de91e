package app.result;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Holds, per key, the live callback (launchers), results already parsed and waiting for one
 * (pendingResults) and raw results waiting for one (savedResults).
 */
public class ActivityResultRegistry {
    public final HashMap<String, CallbackEntry> launchers = new HashMap<>();
    public final HashMap<String, Object> pendingResults = new HashMap<>();
    public final Bundle savedResults = new Bundle();

    /**
     * A live key gets the result parsed by its contract at once; otherwise the raw result is kept
     * until the key's next ON_START.
     */
    public final void dispatchResult(String key, int resultCode, Intent data) {
        CallbackEntry entry = launchers.get(key);
        if (entry != null) {
            entry.callback.onActivityResult(entry.contract.parseResult(resultCode, data));
        } else {
            pendingResults.remove(key);
            savedResults.putParcelable(key, new ActivityResult(resultCode, data));
        }
    }

    public final void unregister(String key) {
        launchers.remove(key);
        pendingResults.remove(key);
        savedResults.remove(key);
    }
}
