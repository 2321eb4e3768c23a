// Stand-in for Flutter's Android embedding: no registry here serves it, and its engine is not rebuilt.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Activity hosting a Flutter engine: makes it on create, lets the subclass configure it, and destroys it on
 * destroy.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The real FlutterEngine has no no-argument constructor; it needs a Context and starts the
        // native engine, which this stub skips.
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Flutter registers here the plugins that its tool generates from pubspec.yaml; these sources have none,
     * so it does nothing.
     */
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        flutterEngine.destroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
