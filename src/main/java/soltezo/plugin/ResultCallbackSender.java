package soltezo.plugin;

import S1.t_2;

import callback.ResultCallback;

import io.flutter.plugin.common.MethodChannel;

public final class ResultCallbackSender implements ResultCallback {
    public final MethodChannel.Result result;

    public ResultCallbackSender(MethodChannel.Result result) {
        this.result = result;
    }

    @Override // callback.ResultCallback
    public final void onResult(String str, boolean success) {
        R1.c_2 param = new R1.c_2("success", Boolean.valueOf(success));
        R1.c_2 param2 = new R1.c_2("errorMsg", str);
        this.result.success(t_2.g0(param, param2));
    }
}
