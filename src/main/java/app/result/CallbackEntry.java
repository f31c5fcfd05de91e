package app.result;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;

/** A live callback of a registry key and the contract that parses its raw results. */
public final class CallbackEntry {
    public final ActivityResultContract contract;
    public final ActivityResultCallback callback;

    public CallbackEntry(ActivityResultContract contract, ActivityResultCallback callback) {
        this.contract = contract;
        this.callback = callback;
    }
}
