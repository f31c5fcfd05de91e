package G2;

/** Keeps up to 64 KiB of unused segments so buffers reuse them instead of allocating. */
public final class q_2 {
    public static final long MAX_SIZE = 65536;

    private static p next;
    private static long byteCount;

    private q_2() {
    }

    public static synchronized p b() {
        p result = next;
        if (result == null) {
            return new p();
        }
        next = result.f;
        result.f = null;
        byteCount -= p.SIZE;
        return result;
    }

    public static void a(p segment) {
        if (segment.f != null || segment.g != null) {
            throw new IllegalArgumentException("segment is still linked");
        }
        synchronized (q_2.class) {
            if (byteCount + p.SIZE > MAX_SIZE) {
                return;
            }
            byteCount += p.SIZE;
            segment.f = next;
            segment.b = 0;
            segment.c = 0;
            next = segment;
        }
    }
}
