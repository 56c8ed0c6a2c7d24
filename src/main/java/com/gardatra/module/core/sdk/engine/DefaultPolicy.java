/*
 * A subclass overrides either getter; SdkCore.init reads both once: 180000 ms is three minutes,
 * and the heartbeat is five.
 */
package com.gardatra.module.core.sdk.engine;

/** The SDK's default policy: how long a request waits for its reply and how often the channel polls for pushes. */
public class DefaultPolicy {

    public long getRequestTimeoutMs() {
        return 180000;
    }

    public long getHeartbeatMs() {
        return 5 * 60 * 1000;
    }
}
