package app.io;

import java.io.Closeable;

/**
 * Supplies bytes: read(byteCount, sink) appends up to byteCount bytes to sink, or returns -1 at the
 * end.
 */
public interface Source extends Closeable {
    Timeout timeout();

    long read(long byteCount, DataBuffer sink);

    @Override
    void close();
}
