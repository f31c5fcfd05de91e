package timeout;

import app.io.Timeout;
import app.io.Watchdog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A timeout that a Watchdog thread enforces: h() queues this node before a blocking call and i()
 * removes it after. When the node's time comes first, the watchdog takes it off the queue and
 * calls j(), and i() then reports true. The queue is a list under the node head, sorted by time
 * left; the watchdog exits when it has been idle for a minute and returns head itself.
 */
public class TimeoutQueue extends Timeout {
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    public static final long IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);
    public static final long IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS);
    public static TimeoutQueue head;

    public boolean inQueue;
    public TimeoutQueue next;
    public long timeoutAt;

    public final void h() {
        long timeoutNanos = this.timeoutNanos;
        boolean hasDeadline = this.hasDeadline;
        if (timeoutNanos == 0 && !hasDeadline) {
            return;
        }
        lock.lock();
        try {
            if (inQueue) {
                throw new IllegalStateException("Unbalanced enter/exit");
            }
            inQueue = true;
            if (head == null) {
                head = new TimeoutQueue();
                Watchdog watchdog = new Watchdog("Watchdog");
                watchdog.setDaemon(true);
                watchdog.start();
            }
            long now = System.nanoTime();
            if (timeoutNanos != 0 && hasDeadline) {
                timeoutAt = now + Math.min(timeoutNanos, deadlineNanoTime - now);
            } else if (timeoutNanos != 0) {
                timeoutAt = now + timeoutNanos;
            } else {
                timeoutAt = deadlineNanoTime;
            }
            long remaining = timeoutAt - now;
            TimeoutQueue prev = head;
            while (prev.next != null && prev.next.timeoutAt - now <= remaining) {
                prev = prev.next;
            }
            next = prev.next;
            prev.next = this;
            if (prev == head) {
                // A new first node: wake the watchdog to wait for it instead.
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    /** Leaves the queue; true when the watchdog had already timed this node out. */
    public final boolean i() {
        lock.lock();
        try {
            if (!inQueue) {
                return false;
            }
            inQueue = false;
            for (TimeoutQueue prev = head; prev != null; prev = prev.next) {
                if (prev.next == this) {
                    prev.next = next;
                    next = null;
                    return false;
                }
            }
            return true;
        } finally {
            lock.unlock();
        }
    }

    /** The exception a timed-out call throws, with cause as its cause when there is one. */
    public IOException k(IOException cause) {
        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    /** Called on the watchdog thread when this node times out. */
    public void j() {
    }
}
