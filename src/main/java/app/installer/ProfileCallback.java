package app.installer;

import java.io.Serializable;

/**
 * Told the result of a profile install (a result code with its data, a Throwable for errors) and
 * of its diagnostics.
 */
public interface ProfileCallback {
    void setDefaultNightMode(int code, Serializable data);

    void onDiagnostic();
}
