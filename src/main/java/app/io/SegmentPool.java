/*
 * Keeps unused segments in a singly linked free list through next, capped at MAX_SIZE bytes; take
 * hands out the head or a new segment, and recycle takes back an unlinked one.
 */
package app.io;

/** Keeps up to 64 KiB of unused segments so buffers reuse them instead of allocating. */
public final class SegmentPool {
    public static final long MAX_SIZE = 65536;

    private static Segment next;
    private static long byteCount;

    private SegmentPool() {
    }

    public static synchronized Segment take() {
        Segment result = next;
        if (result == null) {
            return new Segment();
        }
        next = result.next;
        // Clearing next leaves the segment unlinked, as recycle later requires.
        result.next = null;
        byteCount -= Segment.SIZE;
        return result;
    }

    public static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException("segment is still linked");
        }
        synchronized (SegmentPool.class) {
            // At 8192 bytes each, the pool keeps at most 8 segments; any further one is not kept.
            if (byteCount + Segment.SIZE > MAX_SIZE) {
                return;
            }
            byteCount += Segment.SIZE;
            segment.next = next;
            // Resetting b and c makes the whole segment writable for its next buffer.
            segment.b = 0;
            segment.c = 0;
            next = segment;
        }
    }
}
