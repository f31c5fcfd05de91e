package app.io;

/**
 * Text checks the upload queue uses.
 */
public final class FileKt {
    private FileKt() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
