// Stand-in for the AndroidX lock that BoosterTask kind 3 frees after its work (not served here):
// each release() hands out one more permit.
package app.receiver;

import java.util.concurrent.Semaphore;

public final class ReleasableLock {
    private final Semaphore permits = new Semaphore(0);

    public void release() {
        permits.release();
    }
}
