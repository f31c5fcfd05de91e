package app.io;

/**
 * One 8192-byte piece of a buffer: bytes data[b..c) are readable and data[c..) writable. The
 * pieces of a buffer form a circular list through next and prev.
 */
public final class Segment {
    public static final int SIZE = 8192;

    public final byte[] data;
    public int b;
    public int c;
    public Segment next;
    public Segment prev;

    public Segment() {
        this.data = new byte[SIZE];
    }

    /** Unlinks this segment from its list and returns its successor, or null if it was alone. */
    public final Segment pop() {
        Segment successor = this.next != this ? this.next : null;
        this.prev.next = this.next;
        this.next.prev = this.prev;
        this.next = null;
        this.prev = null;
        return successor;
    }

    /** Links segment after this one and returns it. */
    public final Segment push(Segment segment) {
        segment.prev = this;
        segment.next = this.next;
        this.next.prev = segment;
        this.next = segment;
        return segment;
    }
}
