package I2;

/** Checks shared by the G2 streams. */
public final class b_2 {
    private b_2() {
    }

    /** Throws unless offset and byteCount lie within size. */
    public static void k(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /** True for the AssertionError some Android versions throw from a socket's getsockname. */
    public static boolean H(AssertionError e) {
        String message = e.getMessage();
        return e.getCause() != null && message != null && message.contains("getsockname failed");
    }
}
