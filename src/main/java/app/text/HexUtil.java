/*
 * Converts single hex characters to their values, holds the sixteen lowercase hex digit
 * characters, and finds which segment of a SegmentedBytes holds a byte position.
 */
package app.text;

import app.io.SegmentedBytes;

import kotlin.jvm.internal.Intrinsics;

public abstract class HexUtil {
    public static final char[] hexChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final int hexDigitToInt(char ch) {
        int result;
        // ':' and 'g' follow '9' and 'f', so each range includes its last digit. Example: 'c' (99)
        // - 87 = 12 and 'C' (67) - 55 = 12; any other character throws IllegalArgumentException.
        if ('0' <= ch && ch < ':') {
            result = ch - 48;
        } else if ('a' <= ch && ch < 'g') {
            result = ch - 87;
        } else {
            if ('A' > ch || ch >= 'G') {
                throw new IllegalArgumentException("Unexpected hex digit: " + ch);
            }
            result = ch - 55;
        }
        return result;
    }

    // Binary search over the segment end offsets for the segment holding pos.
    public static final int segmentIndex(SegmentedBytes buffer, int pos) {
        Intrinsics.checkNotNullParameter(buffer, "<this>");
        // Searching for pos + 1 makes an exact hit mean pos is the last byte of that segment.
        // Example: directory {4, 10} with pos 4 gives target 5, no hit and lo 1, so segment 1 is
        // returned; pos 3 hits index 0.
        int target = pos + 1;
        int segmentCount = buffer.segments.length;
        int[] directory = buffer.directory;
        Intrinsics.checkNotNullParameter(directory, "<this>");
        int hi = segmentCount - 1;
        int lo = 0;
        while (true) {
            int mid;
            if (lo <= hi) {
                // + binds tighter than >>>, so this is (lo + hi) >>> 1, an unsigned halving that
                // stays non-negative even if the sum overflows.
                mid = lo + hi >>> 1;
                int value = directory[mid];
                if (value < target) {
                    lo = mid + 1;
                    continue;
                }
                if (value > target) {
                    hi = mid - 1;
                    continue;
                }
            } else {
                mid = -lo - 1;
            }
            return mid < 0 ? ~mid : mid;
        }
    }
}
