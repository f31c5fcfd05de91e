/*
 * Adapts the ResultCallback interface to a Flutter method reply: onResult answers once with a map
 * of success and errorMsg, the same shape ResultSender uses.
 */
package soltezo.plugin;

import kotlin.collections.MapsKt;

import callback.ResultCallback;

import io.flutter.plugin.common.MethodChannel;

public final class ResultCallbackSender implements ResultCallback {
    public final MethodChannel.Result result;

    public ResultCallbackSender(MethodChannel.Result result) {
        this.result = result;
    }

    @Override // callback.ResultCallback
    public final void onResult(String str, boolean success) {
        kotlin.Pair param = new kotlin.Pair("success", Boolean.valueOf(success));
        kotlin.Pair param2 = new kotlin.Pair("errorMsg", str);
        this.result.success(MapsKt.mapOf(param, param2));
    }
}
