// Stand-in for the Flutter embedding (the host program that loads this app's native side; not served).
package io.flutter.app;

import android.app.Application;

/**
 * Flutter's own class starts the Flutter loader in onCreate; this one adds nothing.
 */
public class FlutterApplication extends Application {
}
