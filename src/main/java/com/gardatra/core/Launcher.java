/*
 * Starts the SDK stack in a fixed order: it stores the application context, gives it to
 * AppContextProvider, initializes the SDK with the key and secret, then the module registry and
 * the persistent task queue. Turning the SDK on is a separate later call to enable.
 */
package com.gardatra.core;

import android.content.Context;

import com.gardatra.core.AppContextProvider;
import com.gardatra.module.core.registry.ModuleRegistry;
import com.gardatra.core.sdk.SdkBootstrap;
import com.gardatra.core.scheduler.queue.TaskQueue;

/** 引导器，用于初始化 SDK 和模块 */
public class Launcher {
    static Context appContext;

    /**
     * 初始化 SDK 和模块。
     */
    public static void start(Context context, String key, String secret) {
        appContext = context.getApplicationContext();

        AppContextProvider.init(appContext);
        // 初始化 SDK
        SdkBootstrap.initSdk(appContext, key, secret);

        // 初始化模块
        ModuleRegistry.getInstance().init(appContext);

        // 初始化任务队列
        TaskQueue.getInstance().init(context);
    }


    /**
     * 启用 SDK
     */
    public static void enable() {
        SdkBootstrap.enableSdk();
    }
}
