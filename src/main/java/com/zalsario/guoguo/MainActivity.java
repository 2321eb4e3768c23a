/*
 * Hosts the Flutter UI in an Android activity; on engine configuration it runs EngineInitializer
 * with this activity, then adds three plugin registrant fields, then applies the default
 * configuration.
 */
package com.zalsario.guoguo;

import androidx.annotation.NonNull;

import com.zalsario.guoguo.msa_plugin.MsaPluginRegistrant;
import com.zalsario.guoguo.plugins.EPluginRegistrant;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {
    /**
     * Created once per activity instance, so a recreated activity gives the engine new registrant
     * objects.
     */
    MsaPluginRegistrant msaPlugin = new MsaPluginRegistrant();
    EPluginRegistrant ePlugin = new EPluginRegistrant();
    CPluginRegistrant cPlugin = new CPluginRegistrant();

    /**
     * 注册flutter插件
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {


        /**
         * 初始化
         */
        EngineInitializer.initialize(this);

        // Plugins are added in this order, before the superclass configuration runs.
        flutterEngine.getPlugins().add(msaPlugin);
        flutterEngine.getPlugins().add(cPlugin);
        flutterEngine.getPlugins().add(ePlugin);

        super.configureFlutterEngine(flutterEngine);
    }

    /**
     * Only delegates to FlutterActivity, adding no cleanup of its own.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
