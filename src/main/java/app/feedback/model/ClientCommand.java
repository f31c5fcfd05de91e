package app.feedback.model;

import java.util.List;

/**
 * The log files a server command asks for: name prefixes and suffixes and a time range; null or
 * 0 leaves a part open.
 */
public final class ClientCommand {
    public List<String> prefixes;
    public List<String> suffixes;
    public long beginTime;
    public long endTime;

    @Override
    public String toString() {
        return "ClientCommand{prefixes=" + prefixes + ", suffixes=" + suffixes + ", beginTime=" + beginTime
                + ", endTime=" + endTime + "}";
    }
}
