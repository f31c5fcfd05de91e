package app.feedback.util;

/**
 * A log upload saved between runs: its feedback id, time range, size cap, client command,
 * progress, status and retry count.
 */
public final class UploadRecord {
    public int retryCount;
    public long beginTime;
    public long endTime;
    public long maxFileSize;
    public String appId;
    public String fbId;
    public String tag;
    public String clientCmd;
    public long progress;
    public int status;
    public String networkType;
    public long lastUpdateTime;

    public UploadRecord(int retryCount, long beginTime, long endTime, long maxFileSize, String appId, String fbId, String tag) {
        this.retryCount = retryCount;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.maxFileSize = maxFileSize;
        this.appId = appId;
        this.fbId = fbId;
        this.tag = tag;
    }
}
