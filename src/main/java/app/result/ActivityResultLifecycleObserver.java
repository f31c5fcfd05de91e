/*
 * Ties a result callback registered under a key to a lifecycle. While the owner is started, the
 * callback is the live launcher in the registry, and results stored earlier in the registry's
 * pendingResults map or savedResults store are replayed to it and then removed. Stopping detaches
 * the launcher, and destroying unregisters the key.
 */
package app.result;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.HashMap;

public final class ActivityResultLifecycleObserver implements LifecycleEventObserver {
    public final ActivityResultContract contract;
    public final ActivityResultCallback callback;
    public final ActivityResultRegistry host;
    public final String key;

    public ActivityResultLifecycleObserver(ActivityResultRegistry activityResultRegistry, String str, ActivityResultCallback activityResultCallback, ActivityResultContract activityResultContract) {
        this.host = activityResultRegistry;
        this.key = str;
        this.callback = activityResultCallback;
        this.contract = activityResultContract;
    }

    @Override
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (Lifecycle.Event.ON_START.equals(event)) {
            HashMap hashMap = this.host.launchers;
            String str = this.key;
            ActivityResultCallback activityResultCallback = this.callback;
            ActivityResultContract activityResultContract = this.contract;
            // The launcher entry is put in the map before any stored result is replayed.
            hashMap.put(str, new CallbackEntry(activityResultContract, activityResultCallback));
            ActivityResultRegistry activityResultRegistry = this.host;
            HashMap hashMap2 = activityResultRegistry.pendingResults;
            if (hashMap2.containsKey(str)) {
                Object obj = hashMap2.get(str);
                // Removed before the callback runs, so a pending result is delivered at most once
                // through this path.
                hashMap2.remove(str);
                activityResultCallback.onActivityResult(obj);
            }
            ActivityResult activityResult = (ActivityResult) activityResultRegistry.savedResults.getParcelable(str);
            if (activityResult != null) {
                activityResultRegistry.savedResults.remove(str);
                // Saved results hold only the raw code and Intent, so the contract converts them
                // to the callback's type; pending results are passed through unconverted.
                activityResultCallback.onActivityResult(activityResultContract.parseResult(activityResult.resultCode, activityResult.data));
            }
        } else if (Lifecycle.Event.ON_STOP.equals(event)) {
            this.host.launchers.remove(this.key);
        } else if (Lifecycle.Event.ON_DESTROY.equals(event)) {
            this.host.unregister(this.key);
        }
    }
}
