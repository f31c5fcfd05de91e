/*
 * Logs each ping outcome and forwards it to the Flutter event sink it was built with, as a map of
 * success, errMsg and delayAvg. PingStreamHandler creates one of these for each new listener.
 */
package soltezo.plugin;

import kotlin.collections.MapsKt;

import android.util.Log;

import io.flutter.plugin.common.EventChannel;

public final class PingResultSender {
    public final SolteZoPlugin info;
    public final EventChannel.EventSink sink;

    public PingResultSender(SolteZoPlugin solteZoPlugin, EventChannel.EventSink eventSink) {
        this.info = solteZoPlugin;
        this.sink = eventSink;
    }

    public final void sendPingResult(int delayAvg, String str, boolean success) {
        this.info.getClass();
        Log.i("SolteZoPlugin", "IPingResultListener , success:" + success + " , errMsg: " + str + ", delayAvg: " + delayAvg);
        EventChannel.EventSink eventSink = this.sink;
        // With no sink, the result is only logged and nothing is sent.
        if (eventSink != null) {
            kotlin.Pair param = new kotlin.Pair("success", Boolean.valueOf(success));
            kotlin.Pair param2 = new kotlin.Pair("errMsg", str);
            kotlin.Pair param3 = new kotlin.Pair("delayAvg", Integer.valueOf(delayAvg));
            eventSink.success(MapsKt.mapOf(param, param2, param3));
        }
    }
}
