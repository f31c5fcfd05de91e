package runnable;

import app.booster.BoosterManager;

import com.zaldetro.booster.sdk.dto.Node;

import soltezo.plugin.PingResultSender;

/**
 * Hands one ping result to the ping_result stream on the main thread; the delay is the node's, 0
 * when there is none.
 */
public final class PingResultRunnable implements Runnable {
    private final boolean success;
    private final String msg;
    private final Node node;

    public PingResultRunnable(boolean success, String msg, Node node) {
        this.success = success;
        this.msg = msg;
        this.node = node;
    }

    @Override
    public void run() {
        PingResultSender sender = BoosterManager.pingResultSender;
        if (sender != null) {
            sender.sendPingResult(node == null ? 0 : node.getDelay_ms(), msg, success);
        }
    }
}
