/*
 * Forwards progress to a Flutter event sink as a map tagged onAccProgress. For example, progress
 * 40 is sent as {event: onAccProgress, progress: 40}. Nothing is sent when the sink is null.
 */
package soltezo.plugin;

import kotlin.collections.MapsKt;

import io.flutter.plugin.common.EventChannel;

public final class ProgressEventSender {
    public final EventChannel.EventSink sink;

    public ProgressEventSender(EventChannel.EventSink eventSink) {
        this.sink = eventSink;
    }

    public final void sendProgress(int progress) {
        EventChannel.EventSink eventSink = this.sink;
        if (eventSink != null) {
            kotlin.Pair param = new kotlin.Pair("event", "onAccProgress");
            kotlin.Pair param2 = new kotlin.Pair("progress", Integer.valueOf(progress));
            eventSink.success(MapsKt.mapOf(param, param2));
        }
    }
}
