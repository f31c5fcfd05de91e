package app.text;

import app.charset.TextCharsets;

import app.io.DataBuffer;

import app.runtime.KotlinIntrinsics;

public abstract class Utf8Lines {
    public static final byte[] hexDigits;

    static {
        byte[] bytes = "0123456789abcdef".getBytes(TextCharsets.utf8);
        KotlinIntrinsics.checkNotNullExpressionValue("this as java.lang.String).getBytes(charset)", bytes);
        hexDigits = bytes;
    }

    // byteCount is the index of the line feed; a carriage return right before it is dropped as well.
    public static final String readUtf8Line(long byteCount, DataBuffer source) {
        KotlinIntrinsics.checkNotNullParameter("<this>", source);
        String result;
        // A zero byteCount means an empty line, so byteAt is never asked for index -1.
        if (byteCount > 0L) {
            // For "ab\r\n", byteCount is 3 and index 2 holds the carriage return, so "ab" is read
            // and two bytes are skipped.
            long crIndex = byteCount - 1L;
            if (source.byteAt(crIndex) == 13) {
                result = source.readString(crIndex, TextCharsets.utf8);
                source.skip(2L);
                return result;
            }
        }
        result = source.readString(byteCount, TextCharsets.utf8);
        source.skip(1L);
        return result;
    }
}
