package report;

import android.content.Context;

import app.metrics.ClientConfig2;

import config.ConfigBuilder;

/**
 * What the monitor is started with: the context, the app id that names the client and the
 * reports, the monitor server's URL, and the send interval (0 keeps the default). Scheduler.init
 * adds the client.
 */
public final class ReporterConfig {
    public Context context;
    public String appId;
    public String serverUrl;
    public ConfigBuilder config;
    public int reportMode;
    public boolean enabled;
    public long intervalMillis;
    public ClientConfig2 client;

    public ReporterConfig(int reportMode) {
        this.reportMode = reportMode;
    }
}
