/*
 * Binds the ping event stream to BoosterManager's static pingResultSender field. Listening
 * installs a sender for the new sink, and cancelling sets the field back to null.
 */
package soltezo.plugin;

import app.booster.BoosterManager;

import io.flutter.plugin.common.EventChannel;

public final class PingStreamHandler implements EventChannel.StreamHandler {
    public final SolteZoPlugin info;

    public PingStreamHandler(SolteZoPlugin solteZoPlugin) {
        this.info = solteZoPlugin;
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public final void onCancel(Object obj) {
        BoosterManager.pingResultSender = null;
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public final void onListen(Object obj, EventChannel.EventSink eventSink) {
        SolteZoPlugin solteZoPlugin = this.info;
        PingResultSender pingResultSender = new PingResultSender(solteZoPlugin, eventSink);
        solteZoPlugin.getClass();
        // The field holds one sender, so a later listen replaces the sender of an earlier one.
        BoosterManager.pingResultSender = pingResultSender;
    }
}
