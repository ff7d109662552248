// Stand-in for the Flutter embedding (the host program that loads this app's native side; not served).
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The messenger between the Dart app and the native side: one method call handler per channel name. */
public class DartExecutor {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** The Dart app's side: calls a method on a channel and takes the answer in result. */
    public void invokeMethod(String channel, String method, Map<String, Object> arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No handler on channel " + channel);
        }
        // The handler runs at once on the caller's thread, whereas Flutter delivers method calls
        // later on the main thread.
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }
}
