package logging;

/**
 * The feedback settings setup gives: the app id and the folder the app writes its logs to.
 */
public final class LogConfig {
    public final int kind;
    public String appId;
    public String logFolderPath;

    public LogConfig(char flag, int kind) {
        this.kind = kind;
    }
}
