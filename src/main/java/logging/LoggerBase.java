package logging;

/**
 * Base of the loggers FeedbackLogger.getInstance hands out.
 */
public abstract class LoggerBase {
}
