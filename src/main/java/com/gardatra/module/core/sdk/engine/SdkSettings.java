/*
 * Of these getters, SdkCore.init reads only getAppKey, which it passes into the SharkConfig;
 * subclasses override the getters to supply their own values.
 */
package com.gardatra.module.core.sdk.engine;

/**
 * The app's credentials with the shark server. The defaults are plain settings; an app overrides them with the
 * values it was given.
 */
public class SdkSettings {

    public String getAppKey() {
        return "gardatra-wifi";
    }

    public int getKeyType() {
        return 0;
    }

    public String getAppSecret() {
        return "";
    }

    public int getSecretType() {
        return 0;
    }
}
