package app.coordinator;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by last-modified time: kind 2 puts the newest first, any other kind the oldest.
 */
public final class FileComparator implements Comparator<File> {
    public final int kind;

    public FileComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(File first, File second) {
        int order = Long.compare(first.lastModified(), second.lastModified());
        return kind == 2 ? -order : order;
    }
}
