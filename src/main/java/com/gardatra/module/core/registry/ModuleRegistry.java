package com.gardatra.module.core.registry;

import android.content.Context;

import com.gardatra.module.core.sdk.engine.SdkCore;

import java.util.HashMap;
import java.util.Map;

import pelmelix.common.base.BaseManager;
import pelmelix.common.shark.queue.SharkEnv;
import pelmelix.common.shark.queue.SharkProtocolQueue;
import pelmelix.common.shark.queue.SharkQueue;

/** Holds the SDK's managers by type: creates them, hands them the context and starts the shark queue. */
public class ModuleRegistry {

    private static final ModuleRegistry instance = new ModuleRegistry();
    private final Map<Integer, BaseManager> managers = new HashMap<>();

    public static ModuleRegistry getInstance() {
        return instance;
    }

    /** Runs once, after SdkCore.init. */
    public synchronized void init(Context context) {
        // The first call fills the map, so every later call returns here.
        if (!managers.isEmpty()) {
            return;
        }
        SharkProtocolQueue queue = new SharkProtocolQueue();
        managers.put(queue.getQueueType(), queue);
        // Every manager gets the context before the queue is configured or started.
        for (BaseManager manager : managers.values()) {
            manager.setContext(context);
        }
        // SdkCore.getConfig is null until SdkCore.init has run, which is why that call must come
        // first.
        queue.setConfig(SdkCore.getConfig());
        queue.start(SdkCore.isDebug(), context.getPackageName());
        // Publishing the queue through SharkEnv is what lets SdkCore.setEnabled and SdkCore.send
        // reach it.
        SharkEnv.setSharkQueue(new SharkQueue(queue));
    }
}
