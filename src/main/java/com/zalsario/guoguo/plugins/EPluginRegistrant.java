/*
 * Flutter plugin whose attach and detach callbacks are empty, so an engine that adds it merely
 * lists it among its attached plugins.
 */
package com.zalsario.guoguo.plugins;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * E插件, 由MainActivity添加到flutter引擎.
 */
public class EPluginRegistrant implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}
