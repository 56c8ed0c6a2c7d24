/*
 * Wraps a WifiConfiguration with the SSID and password source of one connection request, stamped
 * with its creation time. The ssid is stored as given, possibly null. Only getDecodedSsid resolves
 * it, falling back to the configuration's own SSID field and stripping quotes via
 * AccessPoint.normalizeSsid.
 */
package com.gardatra.wificonnector.model;

import android.net.wifi.WifiConfiguration;
import android.os.SystemClock;

import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;

/**
 * One connection request: the configuration, the SSID it is for and where its password came from
 * (type 0 open, 1 encrypted, 2 shared password pending, 3 shared password). The creation time is on
 * the elapsedRealtime clock.
 */
public final class WifiConfigurationExtra {

    private final WifiConfiguration configuration;
    private final String ssid;
    private final int type;
    /**
     * Time since boot, which keeps counting in deep sleep and is unaffected by changes to the wall
     * clock, so ages computed from it stay valid.
     */
    private final long createdTime;

    private WifiConfigurationExtra(WifiConfiguration configuration, String ssid, int type, long createdTime) {
        this.configuration = configuration;
        this.ssid = ssid;
        this.type = type;
        this.createdTime = createdTime;
    }

    /**
     * A null ssid takes the one of the configuration.
     */
    public static WifiConfigurationExtra create(WifiConfiguration configuration, String ssid, int type) {
        // The timestamp is taken here, so it marks when the request was built, not when the
        // network was joined.
        return new WifiConfigurationExtra(configuration, ssid, type, SystemClock.elapsedRealtime());
    }

    public WifiConfiguration configuration() {
        return configuration;
    }

    public int type() {
        return type;
    }

    public long createdTime() {
        return createdTime;
    }

    /**
     * The SSID without quotes.
     */
    public String getDecodedSsid() {
        // The fallback is applied at read time, so a null ssid reflects whatever
        // configuration.SSID holds when this is called.
        return AccessPoint.normalizeSsid(ssid != null ? ssid : configuration.SSID);
    }
}
