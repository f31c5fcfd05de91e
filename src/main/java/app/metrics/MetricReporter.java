/*
 * Sets up periodic metric reporting: it obtains the shared storage, picks the send interval,
 * builds network settings from the config, and schedules two MetricUploader runnables on the main
 * handler. Mode 0 moves queued metrics from the pending list into storage every second; mode 1
 * prunes storage and sends batches, backing off as failureCount grows.
 */
package app.metrics;

import app.storage.LogConfig;

import report.ReporterConfig;

import monitor.Scheduler;

import app.network.NetworkSettings;

import app.util.Handlers;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public final class MetricReporter {
    public final Context context;
    public long intervalMillis = 20000;
    public int failureCount = 0;

    /**
     * Fixed at class load; only stored records created at or before this moment are picked for
     * sending.
     */
    public static final long initTime = System.currentTimeMillis() - 1;

    public final CopyOnWriteArrayList pending = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList inFlight = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList uploaded = new CopyOnWriteArrayList();

    public final LogConfig storage;
    public final NetworkSettings settings;
    public final ReporterConfig config;
    public final MetricUploader uploadTask = new MetricUploader(this, 0);
    public final MetricUploader cleanupTask = new MetricUploader(this, 1);

    public static final int BATCH_SIZE = 400;

    public MetricReporter(ReporterConfig config) {
        this.context = (Context) config.context;
        // Double-checked creation under the Scheduler class lock, so concurrent constructors share
        // one LogConfig.
        if (LogConfig.instance == null) {
            synchronized (Scheduler.class) {
                if (LogConfig.instance == null) {
                    LogConfig.instance = new LogConfig(this.context);
                }
            }
        }
        this.storage = LogConfig.instance;
        this.storage.getClass();

        long interval = config.intervalMillis;
        // Zero or a negative value keeps the 20-second default.
        if (interval > 0) {
            this.intervalMillis = interval;
        }

        this.settings = new NetworkSettings();
        this.settings.enabled = config.enabled;
        this.config = config;

        Handlers.postDelayed(this.cleanupTask, 2000);

        Handlers.mainHandler.getHandler().removeCallbacks(this.uploadTask);
        Handlers.postDelayed(this.uploadTask, 1000);
    }
}
