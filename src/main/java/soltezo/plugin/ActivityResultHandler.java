package soltezo.plugin;

import android.content.Intent;
import android.util.Log;

import kotlin.jvm.internal.Ref;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public final class ActivityResultHandler implements PluginRegistry.ActivityResultListener {
    public final SolteZoPlugin info;

    public final MethodChannel.Result result;

    public final Ref.ObjectRef listenerHolder;

    public ActivityResultHandler(SolteZoPlugin solteZoPlugin, MethodChannel.Result result, Ref.ObjectRef listenerHolder) {
        this.info = solteZoPlugin;
        this.result = result;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        SolteZoPlugin solteZoPlugin = this.info;
        solteZoPlugin.getClass();
        Log.i("SolteZoPlugin", "req: " + requestCode + ", res " + resultCode);
        // Another request code belongs to someone else: it is left unhandled and the call waits.
        if (requestCode != 0) {
            return false;
        }
        // Sends true only for resultCode -1, which is Activity.RESULT_OK. Any other outcome is
        // sent as false, not as an error.
        Boolean success = Boolean.valueOf(resultCode == -1);
        this.result.success(success);
        PluginRegistry.ActivityResultListener activityResultListener = (PluginRegistry.ActivityResultListener) this.listenerHolder.element;
        if (activityResultListener != null) {
            ActivityPluginBinding activityPluginBinding = solteZoPlugin.activityBinding;
            if (activityPluginBinding != null) {
                // Removes the listener kept in the holder once the result is sent, so later
                // activity results do not reach it.
                activityPluginBinding.removeActivityResultListener(activityResultListener);
                return true;
            }
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("activityBinding");
            throw null;
        }
        // Returns true for its own request code, marking that result as handled.
        return true;
    }
}
