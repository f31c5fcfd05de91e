package app.prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers. TypedInstance also uses this class as the type of a null constructor argument.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** Returns value, or throws IllegalArgumentException when it is negative. */
    public static int requireNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    /** Attaches exception to cause as suppressed, unless they are the same throwable. */
    public static void addSuppressed(Throwable cause, Throwable exception) {
        if (cause != exception) {
            cause.addSuppressed(exception);
        }
    }

    /** value rounded to the nearest int; NaN throws IllegalArgumentException. */
    public static int toPercent(double value) {
        if (Double.isNaN(value)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return (int) Math.round(value);
    }

    /** Creates the directory at path and its missing parents. */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Appends line and a line feed, in UTF-8, to the file at path, creating it if needed. */
    public static void appendLine(String line, String path) throws IOException {
        try (OutputStream out = new FileOutputStream(path, true)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
