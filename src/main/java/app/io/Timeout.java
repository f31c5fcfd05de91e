package app.io;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

/**
 * A timeout for one I/O operation (nanoseconds, 0 for none) and an optional deadline for the whole
 * job. throwIfReached() throws once the thread is interrupted or the deadline has passed.
 */
public class Timeout {
    public long timeoutNanos;
    public boolean hasDeadline;
    public long deadlineNanoTime;

    public final Timeout timeout(long timeout, TimeUnit unit) {
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0: " + timeout);
        }
        this.timeoutNanos = unit.toNanos(timeout);
        return this;
    }

    public final Timeout deadline(long duration, TimeUnit unit) {
        this.hasDeadline = true;
        this.deadlineNanoTime = System.nanoTime() + unit.toNanos(duration);
        return this;
    }

    public void throwIfReached() throws IOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("interrupted");
        }
        if (hasDeadline && deadlineNanoTime - System.nanoTime() <= 0) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
