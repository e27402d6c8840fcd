// Stand-in for the Flutter embedding (io.flutter.embedding.engine.dart), which no reachable registry
// serves: the messenger between native channels and the Dart side. There is no Dart VM, so the host
// (or a test) plays the Dart side through the three "Dart side" methods below.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    /** Native-side handlers, by channel name (set through MethodChannel.setMethodCallHandler). */
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    /** Dart-side handlers, by channel name (set by the host playing Dart). */
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    /** Calls sent to Dart on a channel that had no Dart-side handler yet. */
    private final Map<String, List<MethodCall>> unhandledCalls = new HashMap<>();

    public DartExecutor() {
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = dartHandlers.get(channel);
            if (handler == null) {
                List<MethodCall> calls = unhandledCalls.get(channel);
                if (calls == null) {
                    calls = new ArrayList<>();
                    unhandledCalls.put(channel, calls);
                }
                calls.add(call);
                return;
            }
        }
        // The Dart-side handler runs at once on the sending thread; in Flutter the call reaches
        // Dart asynchronously.
        handler.onMethodCall(call, result != null ? result : new IgnoredResult());
    }

    @Override
    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            nativeHandlers.remove(channel);
        } else {
            nativeHandlers.put(channel, handler);
        }
    }

    /** Dart side: receive the calls native code sends on this channel (null removes the handler). */
    public synchronized void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            dartHandlers.put(channel, handler);
        }
    }

    /** Dart side: the calls sent on this channel while no Dart-side handler was set, oldest first. */
    public synchronized List<MethodCall> getUnhandledCalls(String channel) {
        List<MethodCall> calls = unhandledCalls.get(channel);
        return calls == null ? new ArrayList<MethodCall>() : new ArrayList<>(calls);
    }

    /** Dart side: call the native handler of this channel; without one the result gets notImplemented. */
    public void callNative(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = nativeHandlers.get(channel);
        }
        if (handler == null) {
            result.notImplemented();
        } else {
            // Runs on the caller's thread; Flutter calls native handlers on the main thread.
            handler.onMethodCall(call, result);
        }
    }

    /** Answer for invokeMethod calls made without a callback: the reply is dropped. */
    private static class IgnoredResult implements MethodChannel.Result {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    }
}
