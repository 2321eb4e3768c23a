/*
 * Keeps one process-wide application context in a static field, which initialize sets and each
 * later call replaces.
 */
package com.zalsario.guoguo;

import android.content.Context;

/**
 * 引擎初始化.
 * <p>在添加插件之前执行, 保存应用上下文供原生端使用.</p>
 */
public class EngineInitializer {
    private static Context appContext;

    /**
     * 初始化.
     *
     * @param context 上下文
     */
    public static void initialize(Context context) {
        // The application context lives as long as the process, so holding it statically keeps no
        // passed activity alive.
        appContext = context.getApplicationContext();
    }
}
