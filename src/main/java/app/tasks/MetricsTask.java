package app.tasks;

import app.metrics.ClientConfig2;
import app.metrics2.MetricRecord;

/**
 * Hands one metric record to the client's reporter, which keeps it pending until its next flush
 * into the store. Records are dropped while the client is switched off.
 */
public final class MetricsTask implements Runnable {
    public final ClientConfig2 client;
    public final MetricRecord record;
    public final int kind;
    public final boolean immediate;

    public MetricsTask(ClientConfig2 client, MetricRecord record, int kind, boolean immediate) {
        this.client = client;
        this.record = record;
        this.kind = kind;
        this.immediate = immediate;
    }

    @Override
    public void run() {
        if (client.enabled && client.session != null) {
            client.session.reporter.pending.add(record);
        }
    }
}
