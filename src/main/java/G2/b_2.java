package G2;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A worker loop: it takes the next node under e_2.h, runs it outside the lock and keeps going
 * after an interrupt.
 */
public final class b_2 extends Thread {

    public b_2(String name) {
        super(name);
    }

    @Override
    public final void run() {
        while (true) {
            try {
                ReentrantLock reentrantLock = e_2.h;
                reentrantLock.lock();
                e_2 node;
                try {
                    node = app.util.AppUtils.awaitNextNode();
                    // When e_2.l comes back, it is cleared and the thread exits.
                    if (node == e_2.l) {
                        e_2.l = null;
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
