/*
 * Checked exception through which TypedInstance reports reflective construction and field-access
 * failures.
 */
package app.prefs;

public final class ReflectionException extends Exception {
    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(Throwable cause) {
        super(cause);
    }
}
