/*
 * Replies to one Flutter method call with a map of success and errorMsg, where errorMsg may be
 * null.
 */
package soltezo.plugin;

import kotlin.collections.MapsKt;

import io.flutter.plugin.common.MethodChannel;

public final class ResultSender {
    public final MethodChannel.Result result;

    public ResultSender(MethodChannel.Result result) {
        this.result = result;
    }

    public final void sendResult(String str, boolean success) {
        kotlin.Pair param = new kotlin.Pair("success", Boolean.valueOf(success));
        kotlin.Pair param2 = new kotlin.Pair("errorMsg", str);
        this.result.success(MapsKt.mapOf(param, param2));
    }
}
