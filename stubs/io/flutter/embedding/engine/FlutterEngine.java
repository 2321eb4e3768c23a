// Stand-in for Flutter's Android embedding: no registry here serves it, and its engine is not rebuilt.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.plugins.PluginRegistry;

/**
 * Engine that holds the plugins attached to it.
 */
public class FlutterEngine {
    private final PluginRegistry plugins = new PluginRegistry();

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /**
     * Detaches every plugin.
     */
    public void destroy() {
        // The real destroy also shuts down the native engine; this stub only detaches plugins.
        plugins.removeAll();
    }
}
