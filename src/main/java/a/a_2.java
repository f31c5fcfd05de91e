package a;

import G2.e_2;

import java.util.concurrent.TimeUnit;

/** The watchdog's wait on the G2.e_2 queue; callers hold e_2.h. */
public final class a_2 {
    private a_2() {
    }

    /**
     * Returns the first node once its time is up, having removed it from the queue; null when the
     * wait ended early; or the head node e_2.l after an idle minute with nothing queued.
     */
    public static e_2 e() throws InterruptedException {
        e_2 node = e_2.l.next;
        if (node == null) {
            long start = System.nanoTime();
            e_2.m.await(e_2.IDLE_TIMEOUT_NANOS, TimeUnit.NANOSECONDS);
            return e_2.l.next == null && System.nanoTime() - start >= e_2.IDLE_TIMEOUT_NANOS ? e_2.l : null;
        }
        long waitNanos = node.timeoutAt - System.nanoTime();
        if (waitNanos > 0) {
            e_2.m.await(waitNanos, TimeUnit.NANOSECONDS);
            return null;
        }
        e_2.l.next = node.next;
        node.next = null;
        return node;
    }
}
