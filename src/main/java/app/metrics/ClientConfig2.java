/*
 * Holds an app id from a reporter config, an on/off flag and a session, plus two name-checking
 * patterns compiled once at class load.
 */
package app.metrics;

import android.app.Application;

import java.util.regex.Pattern;

import report.ReporterConfig;

public final class ClientConfig2 {
    public static final Pattern VALID_NAME_PATTERN;
    public static final Pattern VALID_NAME_PATTERN_API;
    public final String name;
    public boolean enabled = true;
    public ReportSession session;

    public ClientConfig2(Application application, ReporterConfig reporterConfig) {
        if (application == null) {
            throw new NullPointerException("context can't be nul");
        }
        this.name = reporterConfig.appId;
    }

    static {
        // Both need a leading letter then letters, digits or underscores; only the API one also
        // allows dots, so "app.metric" matches it alone.
        VALID_NAME_PATTERN = Pattern.compile("^[A-Za-z][_0-9A-Za-z]*$");
        VALID_NAME_PATTERN_API = Pattern.compile("^[A-Za-z][._0-9A-Za-z]*$");
    }
}
