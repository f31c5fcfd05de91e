package app.io;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import timeout.TimeoutQueue;

/** The timeout of a socket's streams: when it fires, the socket is closed to end the blocked call. */
public final class SocketAsyncTimeout extends TimeoutQueue {
    public final Socket socket;

    public SocketAsyncTimeout(Socket socket) {
        this.socket = socket;
    }

    @Override
    public final IOException k(IOException cause) {
        SocketTimeoutException e = new SocketTimeoutException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    @Override
    public final void j() {
        try {
            socket.close();
        } catch (Exception ignored) {
            // closing is all that can be done here
        }
    }
}
