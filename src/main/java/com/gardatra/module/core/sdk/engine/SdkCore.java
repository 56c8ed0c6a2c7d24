/*
 * State that init sets is read later: ModuleRegistry reads getConfig and isDebug when it starts
 * the queue. setEnabled and send reach the queue only through SharkEnv, so they depend on
 * ModuleRegistry.init having published it.
 */
package com.gardatra.module.core.sdk.engine;

import android.content.Context;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;

import pelmelix.common.PELMELIXContext;
import pelmelix.common.shark.queue.SharkCodec;
import pelmelix.common.shark.queue.SharkConfig;
import pelmelix.common.shark.queue.SharkEnv;
import pelmelix.common.shark.queue.SharkProtocolQueue;
import pelmelix.common.shark.queue.SharkQueue;
import pelmelix.common.tcc.CipherHook;
import sdk.shark.SharkCallback;
import sdk.shark.TaskState;

/**
 * The SDK's façade. init takes the settings and the cipher hook; the module registry then starts the shark queue
 * with getConfig(); send puts a request on that queue.
 */
public class SdkCore {

    private static final SdkCore instance = new SdkCore();
    private static SharkConfig config;
    private static boolean debug;

    public static SdkCore getInstance() {
        return instance;
    }

    public static void init(Context context, SdkSettings settings, DefaultPolicy policy, boolean debug,
            boolean enabled, SdkEnvironment environment, CipherHook cipher) {
        PELMELIXContext.init(context);
        // The cipher is installed before the config is built and before any queue is started.
        SharkCodec.setCipher(cipher);
        SdkCore.debug = debug;
        config = new SharkConfig(environment.serverUrl, settings.getAppKey(), true, policy.getRequestTimeoutMs(),
                policy.getHeartbeatMs());
        // When SharkEnv holds no queue yet, as in the order ModuleRegistry expects, this call does
        // nothing; setEnabled(true) must then be called again after the registry's init.
        setEnabled(enabled);
    }

    public static SharkConfig getConfig() {
        return config;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** Turning the SDK on opens the session and starts the heartbeat that fetches the server's pushes. */
    public static void setEnabled(boolean enabled) {
        SharkQueue queue = SharkEnv.getSharkQueue();
        if (enabled && queue != null) {
            SharkProtocolQueue protocolQueue = queue.getProtocolQueue();
            protocolQueue.connect();
            protocolQueue.keepAlive();
        }
    }

    /** The callback gets the reply decoded into a struct of the response's class (null on an error). */
    public WeakReference<TaskState> send(int cmdId, JceStruct request, JceStruct response, int flags,
            SharkCallback callback) {
        // Calls through SharkEnv's queue without a null check, so ModuleRegistry.init must have
        // run first.
        return SharkEnv.getSharkQueue().sendShark(cmdId, request, response, flags, callback);
    }
}
