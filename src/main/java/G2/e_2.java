package G2;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A timeout that a watchdog thread (b_2) enforces: h() queues this node before a blocking call and
 * i() removes it after. When the node's time comes first, the watchdog takes it off the queue and
 * calls j(), and i() then reports true. The queue is a list under the head node l, sorted by time
 * left; the watchdog exits when it has been idle for a minute and returns l itself.
 */
public class e_2 extends w_2 {
    public static final ReentrantLock h = new ReentrantLock();
    public static final Condition m = h.newCondition();
    public static final long IDLE_TIMEOUT_NANOS = TimeUnit.SECONDS.toNanos(60);
    public static e_2 l;

    public boolean inQueue;
    public e_2 next;
    public long timeoutAt;

    public final void h() {
        long timeoutNanos = this.timeoutNanos;
        boolean hasDeadline = this.hasDeadline;
        if (timeoutNanos == 0 && !hasDeadline) {
            return;
        }
        h.lock();
        try {
            if (inQueue) {
                throw new IllegalStateException("Unbalanced enter/exit");
            }
            inQueue = true;
            if (l == null) {
                l = new e_2();
                b_2 watchdog = new b_2("Watchdog");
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
            e_2 prev = l;
            while (prev.next != null && prev.next.timeoutAt - now <= remaining) {
                prev = prev.next;
            }
            next = prev.next;
            prev.next = this;
            if (prev == l) {
                // A new first node: wake the watchdog to wait for it instead.
                m.signal();
            }
        } finally {
            h.unlock();
        }
    }

    /** Leaves the queue; true when the watchdog had already timed this node out. */
    public final boolean i() {
        h.lock();
        try {
            if (!inQueue) {
                return false;
            }
            inQueue = false;
            for (e_2 prev = l; prev != null; prev = prev.next) {
                if (prev.next == this) {
                    prev.next = next;
                    next = null;
                    return false;
                }
            }
            return true;
        } finally {
            h.unlock();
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
