/*
 * Creates threads named by kind: kind 0 gives "AsyncTask #n", and any other kind gives
 * "arch_disk_io_n", where n comes from a per-factory counter.
 */
package app.feedback.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger threadNumber;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
        int i = 1;
        switch (kind) {
            // No break, so kind 1 falls into the default branch with the counter starting at 0;
            // every other kind starts at 1. Example: the first kind-1 thread is "arch_disk_io_0",
            // and the first kind-0 thread is "AsyncTask #1".
            case 1:
                i = 0;
            default:
                this.threadNumber = new AtomicInteger(i);
                return;
        }
    }

    @Override // java.util.concurrent.ThreadFactory
    public Thread newThread(Runnable r) {
        switch (this.kind) {
            case 0:
                Thread t = new Thread(r, "AsyncTask #" + this.threadNumber.getAndIncrement());
                return t;
            default:
                Thread t2 = new Thread(r);
                t2.setName("arch_disk_io_" + this.threadNumber.getAndIncrement());
                return t2;
        }
    }
}
