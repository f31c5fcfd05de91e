package logs;

import java.util.List;

/**
 * Name prefixes and suffixes a log file must match to be collected. Either list may be null.
 */
public final class LogFilter {
    public final List<String> prefixes;
    public final List<String> suffixes;

    public LogFilter(List<String> prefixes, List<String> suffixes) {
        this.prefixes = prefixes;
        this.suffixes = suffixes;
    }
}
