package app.io;

/**
 * Bytes held as a list of segments without copying them into one array. directory holds, for each
 * segment, the running total of bytes up to its end, then (from segments.length on) where its
 * bytes start within segments[i].
 */
public final class SegmentedBytes {
    public final byte[][] segments;
    public final int[] directory;

    public SegmentedBytes(byte[][] segments, int[] directory) {
        this.segments = segments;
        this.directory = directory;
    }
}
