package app.io;

import java.io.EOFException;
import java.nio.charset.Charset;

/**
 * A byte queue kept in pooled segments: b is the head segment (null when empty) and c the byte
 * count. Sources append to its tail, sinks and readers take from its head.
 */
public final class DataBuffer {
    public Segment b;
    public long c;

    /** The tail segment with room for minCapacity more bytes, appending a new one if needed. */
    public final Segment writableSegment(int minCapacity) {
        if (minCapacity < 1 || minCapacity > Segment.SIZE) {
            throw new IllegalArgumentException("unexpected capacity");
        }
        if (b == null) {
            Segment result = SegmentPool.take();
            b = result;
            result.prev = result;
            result.next = result;
            return result;
        }
        Segment tail = b.prev;
        if (tail.c + minCapacity > Segment.SIZE) {
            tail = tail.push(SegmentPool.take());
        }
        return tail;
    }

    public final byte byteAt(long pos) {
        StreamChecks.checkOffsetAndCount(c, pos, 1L);
        Segment s = b;
        while (pos >= s.c - s.b) {
            pos -= s.c - s.b;
            s = s.next;
        }
        return s.data[s.b + (int) pos];
    }

    public final String readString(long byteCount, Charset charset) {
        requireBytes(byteCount);
        if (byteCount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("byteCount > Integer.MAX_VALUE: " + byteCount);
        }
        byte[] bytes = new byte[(int) byteCount];
        int offset = 0;
        while (offset < bytes.length) {
            Segment head = b;
            int n = Math.min(bytes.length - offset, head.c - head.b);
            System.arraycopy(head.data, head.b, bytes, offset, n);
            offset += n;
            consume(head, n);
        }
        return new String(bytes, charset);
    }

    public final void skip(long byteCount) {
        requireBytes(byteCount);
        while (byteCount > 0) {
            Segment head = b;
            int n = (int) Math.min(byteCount, (long) (head.c - head.b));
            byteCount -= n;
            consume(head, n);
        }
    }

    private void consume(Segment head, int n) {
        head.b += n;
        c -= n;
        if (head.b == head.c) {
            b = head.pop();
            SegmentPool.recycle(head);
        }
    }

    private void requireBytes(long byteCount) {
        if (byteCount < 0) {
            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
        }
        if (c < byteCount) {
            throw sneakyThrow(new EOFException());
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
