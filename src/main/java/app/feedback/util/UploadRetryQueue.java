/*
 * Keeps a lazily created singleton that tracks UploadTask entries by feedbackId and discards
 * itself once its list is empty. Instances also use the same list as alternating key and value
 * pairs, with case-insensitive replacement. The static methods lock the class first and then the
 * entries list, always in that order.
 */
package app.feedback.util;

import app.io.FileKt;

import log.upload.UploadTask;

import okhttp3.Headers;

import java.util.ArrayList;

public final class UploadRetryQueue {
    public static UploadRetryQueue instance;
    public final int type;
    public final ArrayList entries;

    public UploadRetryQueue(int type) {
        this.type = type;
        // Type 1 starts with capacity 20, and any other type starts at 0; toString prints the task
        // count only for type 0.
        switch (type) {
            case 1:
                this.entries = new ArrayList(20);
                return;
            default:
                this.entries = new ArrayList(0);
                return;
        }
    }

    public static synchronized void clearIfEmpty() {
        UploadRetryQueue current = instance;
        if (current != null) {
            synchronized (current.entries) {
                if (instance.entries.isEmpty()) {
                    // Requires the default manager (empty key) to exist, or it throws before the
                    // singleton is cleared.
                    FeedbackUtils.touchManager("");
                    instance = null;
                }
            }
        }
    }

    public static synchronized UploadRetryQueue getInstance() {
        if (instance == null) {
            instance = new UploadRetryQueue(0);
        }
        return instance;
    }

    /**
     * Needs a manager for the task's logName. A null or blank feedbackId removes nothing. Takes
     * the class lock before the entries lock, in the same order as clearIfEmpty.
     */
    public static synchronized void removeEntry(UploadTask taskKey) {
        if (taskKey != null) {
            FeedbackUtils.touchManager(taskKey.logName);
        }
        if (instance == null) {
            return;
        }
        if (taskKey != null && !FileKt.isBlank(taskKey.feedbackId)) {
            UploadRetryQueue queue = getInstance();
            synchronized (queue.entries) {
                if (queue.entries.isEmpty()) {
                    clearIfEmpty();
                    return;
                }
                // Walks backwards so removing an item does not shift items not yet visited.
                // Entries with a null or blank id found on the way are also removed. Only the last
                // matching entry is removed. Example: [A "x", B blank, C "y"] with "x" removes B
                // and then A, which empties the list.
                for (int i = queue.entries.size() - 1; i >= 0; i--) {
                    UploadTask existingKey = (UploadTask) queue.entries.get(i);
                    if (existingKey != null && !FileKt.isBlank(existingKey.feedbackId)) {
                        String status1 = existingKey.feedbackId;
                        String status2 = taskKey.feedbackId;
                        if ((status1 == null && status2 == null) || (status1 != null && status1.equals(status2))) {
                            queue.entries.remove(i);
                            break;
                        }
                    } else {
                        queue.entries.remove(i);
                    }
                }
            }
            clearIfEmpty();
        }
    }

    public void addEntry(String key, String value) {
        Headers.of(key, value);
        appendPair(key, value);
    }

    public void appendPair(String key, String value) {
        this.entries.add(key);
        this.entries.add(value.trim());
    }

    public void removeAllForKey(String key) {
        // Keys sit at even indexes and values at the odd index after them.
        for (int i = 0; i < this.entries.size(); i += 2) {
            if (key.equalsIgnoreCase((String) this.entries.get(i))) {
                // Removing twice at i drops the key and then the value that shifted into its
                // place; i -= 2 then makes the loop check the same index again. Example: [A, 1, b,
                // 2, a, 3] with key "a" leaves [b, 2].
                this.entries.remove(i);
                this.entries.remove(i);
                i -= 2;
            }
        }
    }

    public void replaceEntry(String key, String value) {
        // Called for its checks on the name and value; the built Headers is discarded, so invalid
        // input throws before anything is removed.
        Headers.of(key, value);
        removeAllForKey(key);
        appendPair(key, value);
    }

    @Override // java.lang.Object
    public String toString() {
        switch (type) {
            case 0:
                return "UploadLogRetryMgr{taskCnt:" + entries.size() + ", }";
            default:
                return super.toString();
        }
    }
}
