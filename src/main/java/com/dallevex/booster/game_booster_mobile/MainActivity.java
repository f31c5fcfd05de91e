package com.dallevex.booster.game_booster_mobile;

import app.feedback.MtpFeedbackPlugin;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import soltezo.plugin.SolteZoPlugin;

/**
 * Registers the app's plug-ins on the engine, as Flutter's generated registrant would; the
 * Flutter engine supplies the UI.
 */
public final class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new SolteZoPlugin());
        flutterEngine.getPlugins().add(new MtpFeedbackPlugin());
    }
}
