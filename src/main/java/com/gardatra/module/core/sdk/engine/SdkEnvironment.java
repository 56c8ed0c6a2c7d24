/*
 * Each constant's URL becomes the server address in the SharkConfig that SdkCore.init builds.
 */
package com.gardatra.module.core.sdk.engine;

/** The shark server that the SDK talks to. */
public enum SdkEnvironment {
    DEFAULT("http://shark.gardatra.com/shark");

    public final String serverUrl;

    SdkEnvironment(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
