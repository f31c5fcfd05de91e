package app.feedback.collect;

import java.util.HashMap;
import java.util.Map;

import logging.LoggerBase;

/**
 * The one feedback logger: enabled by the first setup, it keeps the app id uploads are keyed by,
 * the time of the last upload check and the params every upload carries.
 */
public final class FeedbackLogger extends LoggerBase {
    public static final FeedbackLogger instance = new FeedbackLogger();
    public volatile boolean enabled;
    public volatile long lastTime;
    public String appId = "";
    public final Map baseParams = new HashMap();

    public static LoggerBase getInstance(String appId) {
        return instance;
    }

    public static FeedbackLogger forApp(String appId) {
        return instance;
    }
}
