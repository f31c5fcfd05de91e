/*
 * Launches the Flutter UI, inheriting all behavior from FlutterActivity.
 */
package com.dallevex.booster.game_booster_mobile;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {}
