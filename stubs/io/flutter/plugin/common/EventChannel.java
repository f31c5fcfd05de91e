// Stand-in for the Flutter engine's EventChannel (the engine is not served): Dart's "listen" and
// "cancel" calls reach the stream handler, and each event goes to the Dart side as
// {"success", event}, {"error", code, message, details} or {"endOfStream"}.
package io.flutter.plugin.common;

public class EventChannel {
    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            MethodCall call = (MethodCall) message;
            if ("listen".equals(call.method)) {
                // Unlike Flutter, this stub does not cancel an active stream before a second
                // listen, and it keeps sending a sink's events after the stream ends or is
                // cancelled.
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, new Object[] {"success", event}, null);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, new Object[] {"error", errorCode, errorMessage, errorDetails}, null);
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, new Object[] {"endOfStream"}, null);
                    }
                });
                reply.reply(new Object[] {"success", null});
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
                reply.reply(new Object[] {"success", null});
            } else {
                reply.reply(null);
            }
        });
    }
}
