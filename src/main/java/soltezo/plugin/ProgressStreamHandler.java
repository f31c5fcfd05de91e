/*
 * Binds the progress event stream to BoosterManager's static accelerator field. onListen stores a
 * ProgressEventSender for the new sink, and onCancel sets the field to null. Because each listen
 * overwrites the field, only the latest subscriber is held.
 */
package soltezo.plugin;

import app.booster.BoosterManager;

import io.flutter.plugin.common.EventChannel;

public final class ProgressStreamHandler implements EventChannel.StreamHandler {
    public final SolteZoPlugin info;

    public ProgressStreamHandler(SolteZoPlugin solteZoPlugin) {
        this.info = solteZoPlugin;
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public final void onCancel(Object obj) {
        BoosterManager.accelerator = null;
    }

    @Override // io.flutter.plugin.common.EventChannel.StreamHandler
    public final void onListen(Object obj, EventChannel.EventSink eventSink) {
        SolteZoPlugin solteZoPlugin = this.info;
        ProgressEventSender progressEventSender = new ProgressEventSender(eventSink);
        solteZoPlugin.getClass();
        BoosterManager.accelerator = progressEventSender;
    }
}
