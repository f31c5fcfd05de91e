package app.io;

import java.io.Closeable;
import java.io.Flushable;

/** Receives bytes: write(byteCount, source) moves byteCount bytes out of source. */
public interface Sink extends Closeable, Flushable {
    Timeout timeout();

    void write(long byteCount, DataBuffer source);

    @Override
    void close();

    @Override
    void flush();
}
