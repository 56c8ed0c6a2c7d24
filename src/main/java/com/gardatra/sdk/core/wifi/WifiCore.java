/*
 * SessionStore.init is package-private, so this is the way in; call it before any other
 * SessionStore method.
 */
package com.gardatra.sdk.core.wifi;

import android.content.Context;

/**
 * Entry point of the Wi-Fi core: starts the SessionStore that the Wi-Fi classes share.
 */
public class WifiCore {

    public static void init(Context context) {
        SessionStore.getInstance().init(context);
    }
}
