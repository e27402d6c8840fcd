// Stand-in for the Flutter embedding (io.flutter.plugin.common), which no reachable registry serves:
// one method call on a channel, a method name plus its arguments.
package io.flutter.plugin.common;

public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
