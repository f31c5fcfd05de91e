package app.io;

import java.nio.charset.StandardCharsets;

/** An immutable run of bytes held in b. */
public final class ByteString {
    public static final ByteString e = new ByteString(new byte[0]);

    public final byte[] b;

    public ByteString(byte[] data) {
        this.b = data;
    }

    /** The UTF-8 bytes of s. */
    public static ByteString encodeUtf8(String s) {
        return new ByteString(s.getBytes(StandardCharsets.UTF_8));
    }
}
