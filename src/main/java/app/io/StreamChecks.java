package app.io;

/** Checks shared by the streams. */
public final class StreamChecks {
    private StreamChecks() {
    }

    /** Throws unless offset and byteCount lie within size. */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /** True for the AssertionError some Android versions throw from a socket's getsockname. */
    public static boolean isAndroidGetsocknameError(AssertionError e) {
        String message = e.getMessage();
        return e.getCause() != null && message != null && message.contains("getsockname failed");
    }
}
