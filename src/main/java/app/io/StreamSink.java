/*
 * Wraps writes to a byte target in one of two ways: kind 0 splits a write into batches and
 * brackets each call to a nested StreamSink with the timeout, and kind 1 copies bytes from the
 * head of a DataBuffer into an OutputStream. Every public method switches on b, which the
 * constructor that ran fixes, and casts d to the matching target. Each method ends in a catch-all
 * that passes anything thrown to sneakyThrow, so IOExceptions from either path escape although the
 * overrides declare none. toString shows which wrapper is in use and what it wraps.
 */
package app.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sink with two kinds. b 0 forwards to another StreamSink and brackets each call with the
 * SocketAsyncTimeout. b 1 writes straight to an OutputStream.
 */
public final class StreamSink implements Sink {
    /**
     * The timeout for both kinds: timeout() returns it for either kind, and kind 1 calls
     * throwIfReached on it before writing each segment.
     */
    public final SocketAsyncTimeout c;
    /**
     * The target, typed Object so one field serves both kinds: a StreamSink when b is 0 and an
     * OutputStream when b is 1, cast at each use.
     */
    public final Object d;

    /**
     * 0 or 1 as set by the constructors; each switch sends any value other than 0 down the
     * OutputStream path.
     */
    public final int b;

    public StreamSink(SocketAsyncTimeout timeout, StreamSink delegate) {
        this.b = 0;
        this.c = timeout;
        this.d = delegate;
    }

    public StreamSink(OutputStream outputStream, SocketAsyncTimeout timeout) {
        this.b = 1;
        this.d = outputStream;
        this.c = timeout;
    }

    @Override
    public final Timeout timeout() {
        switch (this.b) {
            case 0:
                return this.c;
            default:
                return this.c;
        }
    }

    @Override
    public final void close() {
        try {
            switch (this.b) {
                case 0: {
                    StreamSink delegate = (StreamSink) this.d;
                    SocketAsyncTimeout timeout = this.c;
                    // Every delegated call follows this order: h() before the call and i() after
                    // it on every path. If i() returns true, the error becomes k(e), and a normal
                    // return throws k(null).
                    timeout.h();
                    try {
                        try {
                            // The unreachable throw lets the IOException catch compile, because
                            // the delegate declares no checked exception yet can rethrow one.
                            if (false) {
                                throw (IOException) null;
                            }
                            delegate.close();
                        } catch (IOException e) {
                            throw timeout.i() ? timeout.k(e) : e;
                        }
                    } catch (Throwable e) {
                        // Catches any throwable, including the one the inner catch throws, so on
                        // an IOException i() runs twice before the error leaves.
                        timeout.i();
                        throw e;
                    }
                    // Reached only after the delegate's close has returned, so a true result here
                    // throws even though the close itself completed.
                    if (timeout.i()) {
                        throw timeout.k(null);
                    }
                    return;
                }
                // The OutputStream is closed directly, and no timeout check runs on this path.
                default:
                    ((OutputStream) this.d).close();
                    return;
            }
        } catch (Throwable undeclared) {
            // Whatever is caught here, checked or not, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void flush() {
        try {
            switch (this.b) {
                case 0: {
                    StreamSink delegate = (StreamSink) this.d;
                    SocketAsyncTimeout timeout = this.c;
                    // The same bracket as close, this time around delegate.flush().
                    timeout.h();
                    try {
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            delegate.flush();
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
                // Flushes the OutputStream with no timeout check, unlike the write path, which
                // checks c first.
                default:
                    ((OutputStream) this.d).flush();
                    return;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void write(long byteCount, DataBuffer source) {
        try {
            long toWrite;
            switch (this.b) {
                case 0:
                    // Before anything is written, this throws ArrayIndexOutOfBoundsException if
                    // byteCount is negative or greater than source.c.
                    StreamChecks.checkOffsetAndCount(source.c, 0L, byteCount);
                    // Groups whole segments until at least 65536 bytes or byteCount is reached,
                    // capped at byteCount. With 8192-byte segments and byteCount 100000, the
                    // batches are 65536 and 34464 bytes, each under its own h()/i() bracket.
                    while (true) {
                        toWrite = 0;
                        // A byteCount of 0 returns at once and touches neither the timeout nor the
                        // delegate.
                        if (byteCount <= 0) {
                            return;
                        }
                        Segment segment = source.b;
                        // Throws if source has no head segment while bytes are still owed.
                        kotlin.jvm.internal.Intrinsics.checkNotNull(segment);
                        while (true) {
                            // The limit is checked before a segment is added, so a batch can go
                            // past 65536. Where every segment has segment.c - segment.b at 10000,
                            // the first batch is 70000, not 65536.
                            if (toWrite >= 65536) {
                                break;
                            }
                            toWrite += (long) (segment.c - segment.b);
                            if (toWrite >= byteCount) {
                                toWrite = byteCount;
                                break;
                            }
                            // The walk only measures, and source is not changed until the
                            // delegate's write runs.
                            segment = segment.next;
                            kotlin.jvm.internal.Intrinsics.checkNotNull(segment);
                        }
                        StreamSink delegate = (StreamSink) this.d;
                        SocketAsyncTimeout timeout = this.c;
                        timeout.h();
                        try {
                            try {
                                if (false) {
                                    throw (IOException) null;
                                }
                                // Each pass starts again at source.b, so the loop relies on the
                                // delegate removing the toWrite bytes it writes.
                                delegate.write(toWrite, source);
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
                        // Reached only when the bracket did not throw, and the next batch is
                        // measured from the new head of source.
                        byteCount -= toWrite;
                    }
                default:
                    // The same bound check as kind 0.
                    StreamChecks.checkOffsetAndCount(source.c, 0L, byteCount);
                    // Writes at most one segment per call, calling c.throwIfReached() first. A
                    // fully consumed segment is unlinked from source and passed to
                    // SegmentPool.recycle.
                    while (byteCount > 0) {
                        this.c.throwIfReached();
                        Segment head = source.b;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(head);
                        long remaining = byteCount;
                        // Copies the smaller of the bytes still owed and the head's span. With
                        // byteCount 5000 and a head span of 8192, one pass writes 5000 and the
                        // head segment stays in place.
                        int toCopy = (int) Math.min(remaining, (long) (head.c - head.b));
                        ((OutputStream) this.d).write(head.data, head.b, toCopy);
                        head.b += toCopy;
                        long copied = (long) toCopy;
                        byteCount = remaining - copied;
                        // source.c drops by the bytes written, and byteCount drops by the same
                        // amount.
                        source.c -= copied;
                        if (head.b == head.c) {
                            source.b = head.pop();
                            SegmentPool.recycle(head);
                        }
                    }
                    return;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final String toString() {
        switch (this.b) {
            case 0:
                // Prints the nested sink, so a chain of wrappers prints as nested calls.
                return "AsyncTimeout.sink(" + ((StreamSink) this.d) + ")";
            default:
                return "sink(" + ((OutputStream) this.d) + ")";
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
