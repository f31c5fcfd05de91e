package app.io;

import java.util.concurrent.locks.ReentrantLock;

import timeout.TimeoutQueue;

/**
 * A worker loop: it takes the next node under TimeoutQueue.lock, runs it outside the lock and
 * keeps going after an interrupt.
 */
public final class Watchdog extends Thread {

    public Watchdog(String name) {
        super(name);
    }

    @Override
    public final void run() {
        while (true) {
            try {
                ReentrantLock reentrantLock = TimeoutQueue.lock;
                reentrantLock.lock();
                TimeoutQueue node;
                try {
                    node = app.util.AppUtils.awaitNextNode();
                    // When TimeoutQueue.head comes back, it is cleared and the thread exits.
                    if (node == TimeoutQueue.head) {
                        TimeoutQueue.head = null;
                        return;
                    }
                } finally {
                    reentrantLock.unlock();
                }
                if (node != null) {
                    node.j();
                }
            } catch (InterruptedException ignored) {

            }
        }
    }
}
