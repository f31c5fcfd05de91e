package soltezo.plugin;

import S1.t_2;

import io.flutter.plugin.common.EventChannel;

public final class ProgressEventSender {
    public final EventChannel.EventSink sink;

    public ProgressEventSender(EventChannel.EventSink eventSink) {
        this.sink = eventSink;
    }

    public final void sendProgress(int progress) {
        EventChannel.EventSink eventSink = this.sink;
        // A null sink drops the update silently. Each update is tagged with event onAccProgress.
        if (eventSink != null) {
            R1.c_2 param = new R1.c_2("event", "onAccProgress");
            R1.c_2 param2 = new R1.c_2("progress", Integer.valueOf(progress));
            eventSink.success(t_2.g0(param, param2));
        }
    }
}
