// Stand-in for Flutter's Android embedding: no registry here serves it, and its engine is not rebuilt.
package io.flutter.embedding.engine.plugins;

import androidx.annotation.NonNull;

/**
 * A plugin that an engine attaches and detaches.
 */
public interface FlutterPlugin {

    void onAttachedToEngine(@NonNull FlutterPluginBinding binding);

    void onDetachedFromEngine(@NonNull FlutterPluginBinding binding);

    /**
     * What the engine hands a plugin when attaching or detaching it.
     */
    class FlutterPluginBinding {
    }
}
