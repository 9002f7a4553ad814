// Stand-in for the Flutter engine's messenger: it keeps each channel's handler and delivers a host's
// method call to it, as the engine does.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * A channel with no handler answers notImplemented; an exception thrown by the handler becomes
     * the call's error.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        Log.i("FlutterEngine", channel + " <- " + call.method + " " + call.arguments);
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, result);
        } catch (Exception e) {
            // The message is e.toString() with no stack trace, where Flutter's MethodChannel
            // replies with getMessage() plus the stack trace.
            result.error("error", e.toString(), null);
        }
    }
}
