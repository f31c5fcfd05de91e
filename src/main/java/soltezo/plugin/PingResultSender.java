package soltezo.plugin;

import S1.t_2;

import android.util.Log;

import io.flutter.plugin.common.EventChannel;

public final class PingResultSender {
    public final SolteZoPlugin info;
    public final EventChannel.EventSink sink;

    public PingResultSender(SolteZoPlugin solteZoPlugin, EventChannel.EventSink eventSink) {
        this.info = solteZoPlugin;
        this.sink = eventSink;
    }

    /**
     * Logs every result even without a sink. The message key here is errMsg, unlike errorMsg in
     * the method replies, so Dart must read that name.
     */
    public final void sendPingResult(int delayAvg, String str, boolean success) {
        this.info.getClass();
        Log.i("SolteZoPlugin", "IPingResultListener , success:" + success + " , errMsg: " + str + ", delayAvg: " + delayAvg);
        EventChannel.EventSink eventSink = this.sink;
        if (eventSink != null) {
            R1.c_2 param = new R1.c_2("success", Boolean.valueOf(success));
            R1.c_2 param2 = new R1.c_2("errMsg", str);
            R1.c_2 param3 = new R1.c_2("delayAvg", Integer.valueOf(delayAvg));
            eventSink.success(t_2.g0(param, param2, param3));
        }
    }
}
