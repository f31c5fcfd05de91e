/*
 * Bundles one reporting setup from a ReporterConfig: it copies the app id, context and provider,
 * builds its own network settings, and creates a MetricReporter, which starts the scheduled save
 * and send jobs as soon as it is constructed.
 */
package app.metrics;

import config.ConfigBuilder;

import app.task.ToggleRunnable;

import report.ReporterConfig;

import app.network.NetworkSettings;

import android.content.Context;

public final class ReportSession {
    public static final long TIMEOUT_MILLIS = 20000;
    public final Context context;
    public final NetworkSettings settings;
    public boolean active;
    public final String appId;
    public final String appKey;
    public final ConfigBuilder provider;
    public final MetricReporter reporter;

    /**
     * Starts true; DelayedToggle flips it and queues or cancels toggleTask accordingly.
     */
    public volatile boolean running = true;

    public final ToggleRunnable toggleTask = new ToggleRunnable(9, this);

    public ReportSession(ReporterConfig config) {
        this.provider = config.config;
        this.appId = (String) config.appId;
        this.appKey = config.appId;
        this.context = (Context) config.context;
        this.settings = new NetworkSettings();
        this.settings.enabled = config.enabled;
        this.reporter = new MetricReporter(config);
    }
}
