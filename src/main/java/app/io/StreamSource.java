/*
 * Wraps reads from a byte source: kind 0 asks a nested StreamSource for up to 8192 bytes inside a
 * timeout bracket, and the other kind fills the tail segment of a DataBuffer from an InputStream.
 * Each method switches on b and casts c and d to the types that kind stores, and the two fields
 * swap roles between the kinds. read returns the count added to sink, or -1 at the end. Checked
 * exceptions leave without being declared, through sneakyThrow.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Source with two kinds. b 0 forwards to another StreamSource under the SocketAsyncTimeout in c.
 * Any other kind reads the InputStream in c, and d holds its Timeout.
 */
public final class StreamSource implements Source {
    /**
     * The nested StreamSource for kind 0, or the Timeout for the stream kind.
     */
    public final Object d;

    /**
     * The SocketAsyncTimeout for kind 0, or the InputStream for the stream kind.
     */
    public final Object c;

    /**
     * Any value other than 0 selects the InputStream path.
     */
    public final int b;

    /**
     * The arguments are stored as given. Their types must match kind, or the casts in each method
     * throw ClassCastException.
     */
    public StreamSource(Object input, int kind, Object delegate) {
        this.b = kind;
        this.c = input;
        this.d = delegate;
    }

    @Override
    public final Timeout timeout() {
        switch (this.b) {
            case 0:
                return (SocketAsyncTimeout) this.c;
            default:
                return (Timeout) this.d;
        }
    }

    @Override
    public final void close() {
        try {
            switch (this.b) {
                case 0: {
                    StreamSource delegate = (StreamSource) this.d;
                    SocketAsyncTimeout timeout = (SocketAsyncTimeout) this.c;
                    // The same bracket as StreamSink.close, with the nested source closed between
                    // h() and i().
                    timeout.h();
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            delegate.close();
                        } catch (IOException e) {
                            throw timeout.i() ? timeout.k(e) : e;
                        }
                    } catch (Throwable e) {
                        timeout.i();
                        throw e;
                    }
                    if (timeout.i()) {
                        throw timeout.k(null);
                    }
                    return;
                }
                // The InputStream is closed directly, with no timeout check.
                default:
                    ((InputStream) this.c).close();
                    return;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final long read(long byteCount, DataBuffer sink) {
        try {
            long read;
            switch (this.b) {
                case 0: {
                    // A null sink is rejected before the timeout bracket starts.
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sink, "sink");
                    StreamSource delegate = (StreamSource) this.d;
                    SocketAsyncTimeout timeout = (SocketAsyncTimeout) this.c;
                    timeout.h();
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            // The delegate is always asked for 8192 bytes, whatever byteCount the
                            // caller passed.
                            read = delegate.read(8192L, sink);
                        } catch (IOException e) {
                            throw timeout.i() ? timeout.k(e) : e;
                        }
                    } catch (Throwable e) {
                        timeout.i();
                        throw e;
                    }
                    // Even a read that returned normally, including a -1, is turned into an
                    // exception when i() is true.
                    if (timeout.i()) {
                        throw timeout.k(null);
                    }
                    // Passes the nested source's count, or -1, through unchanged.
                    return read;
                }
                default:
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sink, "sink");
                    try {
                        ((Timeout) this.d).throwIfReached();
                        // Reads into the tail segment's free space, at most 8192 bytes. With c at
                        // 1000, that is up to 7192 bytes.
                        Segment writableSegment = sink.writableSegment(1);
                        int min = (int) Math.min(8192L, (long) (8192 - writableSegment.c));
                        int bytesRead = ((InputStream) this.c).read(writableSegment.data, writableSegment.c, min);
                        // At end of stream an empty segment is unlinked and passed to
                        // SegmentPool.recycle.
                        // Either way, -1 is returned.
                        if (bytesRead == -1) {
                            if (writableSegment.b != writableSegment.c) {
                                return -1;
                            }
                            sink.b = writableSegment.pop();
                            SegmentPool.recycle(writableSegment);
                            return -1;
                        }
                        // The segment's c and sink.c grow by the same bytesRead.
                        writableSegment.c += bytesRead;
                        long count = (long) bytesRead;
                        sink.c += count;
                        // When min is 0, InputStream.read returns 0, and that 0 is passed back
                        // rather than -1.
                        return count;
                    } catch (AssertionError e) {
                        // Only AssertionErrors matching StreamChecks.isAndroidGetsocknameError
                        // become IOExceptions. Others are rethrown unchanged.
                        if (StreamChecks.isAndroidGetsocknameError(e)) {
                            throw new IOException(e);
                        }
                        throw e;
                    }
            }
        } catch (Throwable undeclared) {
            // The same undeclared rethrow as in StreamSink, which also carries the IOException
            // built above.
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final String toString() {
        switch (this.b) {
            case 0:
                return "AsyncTimeout.source(" + ((StreamSource) this.d) + ")";
            default:
                return "source(" + ((InputStream) this.c) + ")";
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the original throwable, and the return type exists only so
        // callers can write "throw".
        throw (T) thrown;
    }
}
