// Stand-in for the Flutter engine's messenger (the engine is not served): messages are plain
// objects handed between the platform side and whoever plays Dart, with no codec.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryReply {
        void reply(Object reply);
    }

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    /** Sends a message from the platform side to the Dart side of the channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the platform-side handler of messages that Dart sends on the channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
