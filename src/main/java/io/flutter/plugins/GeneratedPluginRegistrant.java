package io.flutter.plugins;

import app.feedback.MtpFeedbackPlugin;
import io.flutter.embedding.engine.FlutterEngine;
import soltezo.plugin.SolteZoPlugin;

/**
 * The app's plug-in registrant, which FlutterActivity looks up by name to add the plug-ins.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new SolteZoPlugin());
        flutterEngine.getPlugins().add(new MtpFeedbackPlugin());
    }
}
