/*
 * Pairs one scanned access point with the server's record for it, and turns the pair into a new
 * network configuration. Both isPending and getWifiConfiguration read cachedPoint, which may be
 * null: isPending allows for that, while getWifiConfiguration needs it set.
 */
package com.gardatra.wificonnector.manager;

import android.net.wifi.WifiConfiguration;

import com.gardatra.core.common.wifi.config.WifiConfigBuilder;
import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;

/**
 * One network of a scan, with the shared password that the server knows for it (cachedPoint, null
 * if none).
 */
public class WifiScanEntry {

    public final AccessPoint scanResult;
    public final CachedPoint cachedPoint;

    public WifiScanEntry(AccessPoint scanResult, CachedPoint cachedPoint) {
        this.scanResult = scanResult;
        this.cachedPoint = cachedPoint;
    }

    public String getSsid() {
        return scanResult.getSsid();
    }

    public boolean isPending() {
        // When there is no server record this is false, so a null cachedPoint never throws here.
        return cachedPoint != null && cachedPoint.pending;
    }

    /**
     * A new network with the shared password.
     */
    public WifiConfiguration getWifiConfiguration() {
        // WEP and open networks get their own builders, and every other security value falls back
        // to WPA, including any not listed here.
        WifiConfigBuilder builder = scanResult.getSecurity() == AccessPoint.SECURITY_WEP ? WifiConfigBuilder.wep()
                : scanResult.getSecurity() == AccessPoint.SECURITY_NONE ? WifiConfigBuilder.open()
                : WifiConfigBuilder.wpa();
        // Needs a non-null cachedPoint, since the password is read from it; the SSID comes from
        // the scan result, not from the record.
        return builder.setNewNetwork(true).setSSID(getSsid()).setPassword(cachedPoint.password).build();
    }

    /**
     * The server's record of a network: its shared password, whether it is enabled, and whether it
     * is still pending.
     */
    public static class CachedPoint {
        public final String password;
        public final boolean enabled;
        public final boolean pending;

        public CachedPoint(String password, boolean enabled, boolean pending) {
            this.password = password;
            this.enabled = enabled;
            this.pending = pending;
        }
    }
}
