package soltezo.plugin;

import S1.t_2;

import io.flutter.plugin.common.MethodChannel;

public final class ResultSender {
    public final MethodChannel.Result result;

    public ResultSender(MethodChannel.Result result) {
        this.result = result;
    }

    /**
     * Replies with the keys success and errorMsg. str is passed through unchanged, null included.
     */
    public final void sendResult(String str, boolean success) {
        R1.c_2 param = new R1.c_2("success", Boolean.valueOf(success));
        R1.c_2 param2 = new R1.c_2("errorMsg", str);
        this.result.success(t_2.g0(param, param2));
    }
}
