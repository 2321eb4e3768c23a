// Stand-in for Flutter's Android embedding: no registry here serves it, and its engine is not rebuilt.
package io.flutter.embedding.engine.plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugins attached to one engine, in the order added.
 */
public class PluginRegistry {
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding = new FlutterPlugin.FlutterPluginBinding();

    public void add(FlutterPlugin plugin) {
        // Flutter's registry skips a plugin whose class is already added; this stub adds
        // duplicates.
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void removeAll() {
        for (FlutterPlugin plugin : plugins) {
            plugin.onDetachedFromEngine(binding);
        }
        plugins.clear();
    }

    /**
     * @return the attached plugins, in the order added
     */
    public List<FlutterPlugin> getAttached() {
        return new ArrayList<>(plugins);
    }
}
