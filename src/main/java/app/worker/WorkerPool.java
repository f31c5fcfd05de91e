package app.worker;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** A pool of up to threadCount worker threads; idle workers end after 30 seconds. */
public final class WorkerPool extends ThreadPoolExecutor {
    public WorkerPool(int threadCount) {
        super(threadCount, threadCount, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        allowCoreThreadTimeOut(true);
    }
}
