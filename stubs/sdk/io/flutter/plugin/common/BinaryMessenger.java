// Stand-in for the Flutter embedding (io.flutter.plugin.common), which no reachable registry serves:
// the messenger a MethodChannel talks through; calls travel as MethodCall objects (no binary codec).
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Hands a call from native code to the Dart side of the channel. */
    void send(String channel, MethodCall call, MethodChannel.Result result);

    /** Keeps the native-side handler of the channel, so the Dart side can call it (null removes it). */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
