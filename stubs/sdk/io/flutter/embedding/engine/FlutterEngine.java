// Stand-in for the Flutter embedding (io.flutter.embedding.engine), which no reachable registry serves:
// an engine without a Dart VM; it only owns the DartExecutor that carries channel messages.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * Flutter's FlutterEngine constructor needs a Context; this one takes none.
     */
    public FlutterEngine() {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
