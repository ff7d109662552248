// Stand-in for the Flutter embedding (the host program that loads this app's native side; not served).
// Flutter generates this class from the Dart app's plugin list, which is not in this repo: it registers nothing.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
