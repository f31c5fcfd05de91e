package app.feedback.model;

/**
 * A log time range stored for a feedback id, which overrides the range the server asks for.
 */
public final class TimeRange {
    public long start;
    public long end;
}
