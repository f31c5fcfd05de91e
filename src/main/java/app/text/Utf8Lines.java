/*
 * Reads one UTF-8 line from a DataBuffer, consuming its LF or CRLF terminator, and holds the
 * lowercase hex digits as UTF-8 bytes.
 */
package app.text;

import kotlin.text.Charsets;

import app.io.DataBuffer;

import kotlin.jvm.internal.Intrinsics;

public abstract class Utf8Lines {
    public static final byte[] hexDigits;

    static {
        byte[] bytes = "0123456789abcdef".getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        hexDigits = bytes;
    }

    // byteCount is the index of the line feed; a carriage return right before it is dropped as well.
    public static final String readUtf8Line(long byteCount, DataBuffer source) {
        Intrinsics.checkNotNullParameter(source, "<this>");
        String result;
        // Example: "ab\r\n" with byteCount 3 finds byte 13 at index 2, reads "ab" and skips 2;
        // byteCount 0 reads an empty string and skips only the LF.
        if (byteCount > 0L) {
            long crIndex = byteCount - 1L;
            if (source.byteAt(crIndex) == 13) {
                result = source.readString(crIndex, Charsets.UTF_8);
                source.skip(2L);
                return result;
            }
        }
        result = source.readString(byteCount, Charsets.UTF_8);
        source.skip(1L);
        return result;
    }
}
