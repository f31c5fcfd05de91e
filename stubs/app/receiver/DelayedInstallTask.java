// Stand-in for the AndroidX profile installer's delayed install step (not served here), which
// BoosterTask kind 4 posts a few seconds after start-up: the app ships no baseline profile, so
// running it writes nothing.
package app.receiver;

import android.content.Context;

public final class DelayedInstallTask implements Runnable {
    public final Context context;
    public final int kind;

    public DelayedInstallTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
