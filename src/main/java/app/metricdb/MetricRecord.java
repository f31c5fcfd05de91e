package app.metricdb;

/** One row of the metric store: a metric's wire bytes under a uuid, and its send history. */
public final class MetricRecord {
    public String uuid;
    public byte[] content;
    public long createTime;
    public int sendCount;
}
