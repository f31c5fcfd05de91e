/*
 * Tests two helpers: Utf8Lines reads lines from a DataBuffer filled from a stream, and HexUtil
 * maps a byte offset to its segment in SegmentedBytes and parses single hex digits.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.io.DataBuffer;
import app.io.SegmentedBytes;
import app.io.StreamSource;
import app.io.Timeout;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class TextTest {
    @Test
    public void readsUtf8LinesWithAndWithoutCarriageReturn() {
        DataBuffer buffer = new DataBuffer();
        byte[] text = "grüße 日本\r\nzweite\n\nend".getBytes(StandardCharsets.UTF_8);
        StreamSource source = new StreamSource(new ByteArrayInputStream(text), 1, new Timeout());
        // Drains the whole input into the buffer; the loop ends when read returns -1.
        while (source.read(8192, buffer) != -1) {
        }
        // Each call gets the index of the next line feed; the first line ends in CR LF and comes
        // back without the CR, the others end in a bare LF.
        assertEquals("grüße 日本", Utf8Lines.readUtf8Line(lineFeed(buffer), buffer));
        assertEquals("zweite", Utf8Lines.readUtf8Line(lineFeed(buffer), buffer));
        assertEquals("", Utf8Lines.readUtf8Line(lineFeed(buffer), buffer));
        assertEquals(3, buffer.c);
    }

    /**
     * Scans from index 0 for the first '\n' with no upper bound, so call it only while a line feed
     * remains in the buffer.
     */
    private static long lineFeed(DataBuffer buffer) {
        long i = 0;
        while (buffer.byteAt(i) != '\n') {
            i++;
        }
        return i;
    }

    @Test
    public void findsTheSegmentOfAByteAndParsesHexDigits() {
        byte[] bytes = "añ€𝄞".getBytes(StandardCharsets.UTF_8); // 1 + 2 + 3 + 4 bytes
        // The segments hold bytes 0-2, 3-5 and 6-9, cutting through multibyte characters; 3, 6 and
        // 10 are the running end offsets of these three segments.
        byte[][] segments = {{bytes[0], bytes[1], bytes[2]}, {bytes[3], bytes[4], bytes[5]},
                {bytes[6], bytes[7], bytes[8], bytes[9]}};
        SegmentedBytes segmented = new SegmentedBytes(segments, new int[] {3, 6, 10, 0, 0, 0});
        assertEquals(0, HexUtil.segmentIndex(segmented, 0));
        assertEquals(0, HexUtil.segmentIndex(segmented, 2));
        // Offset 3 equals the first segment's end, so it is the first byte of the second segment;
        // offset 9 is the last byte of the third.
        assertEquals(1, HexUtil.segmentIndex(segmented, 3));
        assertEquals(2, HexUtil.segmentIndex(segmented, 9));
        // Lower- and upper-case letters both parse; 'g' lies outside 0-9, a-f and A-F and is
        // rejected.
        assertEquals(12, HexUtil.hexDigitToInt('c'));
        assertEquals(15, HexUtil.hexDigitToInt('F'));
        try {
            HexUtil.hexDigitToInt('g');
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
