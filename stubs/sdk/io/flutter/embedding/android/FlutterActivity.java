// Stand-in for the Flutter embedding (io.flutter.embedding.android), which no reachable registry serves:
// a plain Activity that shows nothing of its own, creates its FlutterEngine in onCreate (or takes the
// cached one named by the intent extra "cached_engine_id") and lets subclasses configure it.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {

    private static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        flutterEngine = engineId == null ? null : FlutterEngineCache.getInstance().get(engineId);
        // An id missing from the cache gets a new engine here; Flutter throws
        // IllegalStateException instead.
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine();
        }
        configureFlutterEngine(flutterEngine);
    }

    /** The engine created in onCreate (null before that). */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Hook for subclasses to register plugins and channels on the new engine. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
