package app.io;

/**
 * One 8192-byte piece of a buffer: bytes a[b..c) are readable and a[c..) writable. The pieces of
 * a buffer form a circular list through f (next) and g (prev).
 */
public final class Segment {
    public static final int SIZE = 8192;

    public final byte[] a;
    public int b;
    public int c;
    public Segment f;
    public Segment g;

    public Segment() {
        this.a = new byte[SIZE];
    }

    /** Unlinks this segment from its list and returns its successor, or null if it was alone. */
    public final Segment pop() {
        Segment next = this.f != this ? this.f : null;
        this.g.f = this.f;
        this.f.g = this.g;
        this.f = null;
        this.g = null;
        return next;
    }

    /** Links segment after this one and returns it. */
    public final Segment push(Segment segment) {
        segment.g = this;
        segment.f = this.f;
        this.f.g = segment;
        this.f = segment;
        return segment;
    }
}
