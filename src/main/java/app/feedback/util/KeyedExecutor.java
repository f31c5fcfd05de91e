/*
 * Hands out one KeyedExecutor for each non-empty key, plus a default instance for an empty key,
 * and each of them holds its own feedback manager. Every instance uses the same static thread
 * pool. Until feedbackManager is assigned, requireFeedbackManager throws, and callers elsewhere in
 * the feedback code rely on that as their initialization check.
 */
package app.feedback.util;

import android.text.TextUtils;

import app.feedback.SetupListener;
import app.manager.ConfigListener;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class KeyedExecutor {
    public static final ThreadPoolExecutor sharedExecutor;
    public static final KeyedExecutor defaultInstance;
    public static final HashMap instancesByKey;
    public SetupListener feedbackManager;
    public final ThreadPoolExecutor executor;

    static {
        int cores = Runtime.getRuntime().availableProcessors();
        // Core size is one less than the number of cores, clamped to between 2 and 4. Example: 8
        // cores give 4 core threads and up to 17 threads, and 1 core gives 2 core threads and up
        // to 3.
        int corePool = Math.max(2, Math.min(cores - 1, 4));
        int max = (cores * 2) + 1;
        NamedThreadFactory factory = new NamedThreadFactory(0);
        // Holds at most 128 waiting tasks; once the queue and the maximum thread count are both
        // full, SilentRejectionHandler drops further tasks without an error.
        LinkedBlockingQueue queue = new LinkedBlockingQueue(128);
        SilentRejectionHandler rejectHandler = new SilentRejectionHandler();
        ThreadPoolExecutor feedbackExecutor = new ThreadPoolExecutor(corePool, max, 30L, TimeUnit.SECONDS, queue, factory, rejectHandler);
        // Idle core threads also end after 30 seconds, so the pool can shrink to no threads.
        feedbackExecutor.allowCoreThreadTimeOut(true);
        sharedExecutor = feedbackExecutor;
        defaultInstance = new KeyedExecutor();
        instancesByKey = new HashMap();
    }

    public KeyedExecutor() {
        this.executor = sharedExecutor;
    }

    public static KeyedExecutor forKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return defaultInstance;
        }
        HashMap hashMap = instancesByKey;
        // The check and insert happen under the map's lock, so two threads asking for a new key
        // get the same instance.
        synchronized (hashMap) {
            if (!hashMap.containsKey(key)) {
                KeyedExecutor created = new KeyedExecutor();
                hashMap.put(key, created);
                return created;
            }
            return (KeyedExecutor) hashMap.get(key);
        }
    }

    /**
     * Throws a RuntimeException until a manager is assigned to this instance's feedbackManager.
     */
    public final ConfigListener requireFeedbackManager() {
        SetupListener setupListener = this.feedbackManager;
        if (setupListener == null) {
            throw new RuntimeException("should call FeedbackManager init method");
        }
        return setupListener;
    }
}
