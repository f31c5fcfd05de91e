package monitor;

import android.app.Application;

import app.metrics.ClientConfig2;
import app.metrics.ReportSession;

import report.ReporterConfig;

/**
 * Starts the monitor: init builds the client and its report session, whose reporter stores
 * and sends the metrics. Until then getConfig() is a disabled config.
 */
public final class Scheduler {
    private static final Scheduler instance = new Scheduler();
    private static volatile ReporterConfig config = new ReporterConfig(0);

    public static Scheduler getInstance() {
        return instance;
    }

    public static ReporterConfig getConfig() {
        return config;
    }

    public synchronized void init(ReporterConfig reporterConfig) {
        ClientConfig2 client = new ClientConfig2((Application) reporterConfig.context.getApplicationContext(), reporterConfig);
        if (reporterConfig.enabled) {
            client.session = new ReportSession(reporterConfig);
        }
        reporterConfig.client = client;
        config = reporterConfig;
    }
}
