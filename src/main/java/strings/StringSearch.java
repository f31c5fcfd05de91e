package strings;

/**
 * Character searches over part of a string.
 */
public final class StringSearch {
    private StringSearch() {
    }

    /**
     * Returns the index of the first char in [start, end) that is one of chars, or end when there
     * is none.
     */
    public static int indexOfAny(String text, String chars, int start, int end) {
        for (int i = start; i < end; i++) {
            if (chars.indexOf(text.charAt(i)) != -1) {
                return i;
            }
        }
        return end;
    }
}
