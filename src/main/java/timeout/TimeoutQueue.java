package timeout;

import app.util.AppUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A timeout that a watchdog thread fires when its deadline passes. Entered nodes wait in one
 * queue ordered by deadline behind a sentinel head, all under lock; the watchdog takes due nodes
 * with AppUtils.awaitNextNode and calls timedOut on each outside the lock. A watchdog idle for
 * IDLE_TIMEOUT_MILLIS ends, and the next enter starts a new one.
 */
public class TimeoutQueue {
    public static final long IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60L);
    public static final long IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS);
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition = lock.newCondition();
    /**
     * The sentinel before the first node while a watchdog runs, else null.
     */
    public static TimeoutQueue head;

    public TimeoutQueue next;
    /**
     * The System.nanoTime() at which this node is due.
     */
    public long timeoutAt;
    private boolean inQueue;

    /**
     * Queues this node to time out timeoutNanos from now.
     */
    public final void enter(long timeoutNanos) {
        lock.lock();
        try {
            if (inQueue) {
                throw new IllegalStateException("Unbalanced enter/exit");
            }
            inQueue = true;
            if (head == null) {
                head = new TimeoutQueue();
                new Watchdog().start();
            }
            timeoutAt = System.nanoTime() + timeoutNanos;
            TimeoutQueue prev = head;
            while (prev.next != null && prev.next.timeoutAt - timeoutAt <= 0L) {
                prev = prev.next;
            }
            next = prev.next;
            prev.next = this;
            // A new first node wakes the watchdog to wait for the nearer deadline.
            if (prev == head) {
                condition.signal();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes this node out of the queue. Returns true when it had already timed out.
     */
    public final boolean exit() {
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

    /**
     * Called on the watchdog thread when this node's deadline passes before exit.
     */
    protected void timedOut() {
    }

    private static final class Watchdog extends Thread {
        Watchdog() {
            super("TimeoutQueue Watchdog");
            setDaemon(true);
        }

        @Override
        public void run() {
            while (true) {
                TimeoutQueue node;
                lock.lock();
                try {
                    node = AppUtils.awaitNextNode();
                    // The head itself comes back after an idle wait: this watchdog ends.
                    if (node == head) {
                        head = null;
                        return;
                    }
                } catch (InterruptedException ignored) {
                    continue;
                } finally {
                    lock.unlock();
                }
                if (node != null) {
                    node.timedOut();
                }
            }
        }
    }
}
