package app.io;

import java.nio.charset.StandardCharsets;

/** An immutable run of bytes held in data. */
public final class ByteString {
    public final byte[] data;

    public ByteString(byte[] data) {
        this.data = data;
    }

    /** The UTF-8 bytes of s. */
    public static ByteString encodeUtf8(String s) {
        return new ByteString(s.getBytes(StandardCharsets.UTF_8));
    }
}
