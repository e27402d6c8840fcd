// Stand-in for io.flutter.plugins.GeneratedPluginRegistrant, which the Flutter tool normally generates:
// this build has no Flutter plugins, so registering them does nothing.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
