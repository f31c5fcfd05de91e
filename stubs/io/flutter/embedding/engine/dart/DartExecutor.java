// Stand-in for the Flutter engine's Dart side (the engine is not served): whoever plays Dart
// sends calls to the platform handlers with send(), and hears what the platform sends on a
// channel through the handler it sets with setDartHandler().
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        if (handler != null) {
            handler.onMessage(message, callback == null ? reply -> { } : callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    /** Sets the Dart-side handler of what the platform sends on the channel. */
    public void setDartHandler(String channel, BinaryMessageHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Sends a message from Dart to the platform handler of the channel; null reply when none. */
    public void sendFromDart(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            callback.reply(null);
            return;
        }
        handler.onMessage(message, callback);
    }
}
