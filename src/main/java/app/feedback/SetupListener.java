/*
 * Pairs setup's LogConfig with its plugin; uploads look it up by key and read config.appId from
 * it.
 */
package app.feedback;

import app.manager.ConfigListener;
import logging.LogConfig;

public final class SetupListener implements ConfigListener {
    public final LogConfig config;
    public final MtpFeedbackPlugin plugin;

    public SetupListener(LogConfig config, MtpFeedbackPlugin plugin) {
        this.config = config;
        this.plugin = plugin;
    }
}
