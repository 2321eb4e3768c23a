/*
 * Flutter plugin whose attach and detach callbacks both do nothing, so adding it to an engine only
 * puts it in that engine's plugin list.
 */
package com.zalsario.guoguo;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * C插件, 由MainActivity添加到flutter引擎.
 */
public class CPluginRegistrant implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}
