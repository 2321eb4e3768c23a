/*
 * Flutter plugin with empty attach and detach callbacks; attaching it registers nothing and only
 * adds it to the engine's list of attached plugins.
 */
package com.zalsario.guoguo.msa_plugin;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * MSA插件, 由MainActivity添加到flutter引擎.
 */
public class MsaPluginRegistrant implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    }
}
