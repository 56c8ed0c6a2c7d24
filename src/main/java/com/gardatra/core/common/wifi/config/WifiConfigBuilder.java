/*
 * Fluent builder: a factory method fixes the security type, the setters fill SSID, password and
 * network id, and build turns them into a WifiConfiguration, choosing how to quote the key from
 * its format. The password must be set for WPA and WEP, because build reads its length and
 * pattern.
 */
package com.gardatra.core.common.wifi.config;

import android.net.wifi.WifiConfiguration;

/**
 * Builds the WifiConfiguration of an open, WPA/WPA2 PSK or WEP network. A new network gets network
 * id -1, so that it is added rather than updated.
 */
public class WifiConfigBuilder {

    private static final int OPEN = 0;
    private static final int WEP = 1;
    private static final int WPA = 2;

    private final int security;
    private boolean newNetwork;
    private String ssid;
    private String password;
    /**
     * Stays -1 unless set, so by default build yields a network to add.
     */
    private int networkId = -1;

    private WifiConfigBuilder(int security) {
        this.security = security;
    }

    public static WifiConfigBuilder open() {
        return new WifiConfigBuilder(OPEN);
    }

    public static WifiConfigBuilder wpa() {
        return new WifiConfigBuilder(WPA);
    }

    public static WifiConfigBuilder wep() {
        return new WifiConfigBuilder(WEP);
    }

    /**
     * When true, build ignores any network id that was given and uses -1.
     */
    public WifiConfigBuilder setNewNetwork(boolean newNetwork) {
        this.newNetwork = newNetwork;
        return this;
    }

    public WifiConfigBuilder setSSID(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public WifiConfigBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public WifiConfigBuilder setNetworkId(int networkId) {
        this.networkId = networkId;
        return this;
    }

    public WifiConfiguration build() {
        WifiConfiguration config = new WifiConfiguration();
        // A plain-text name is stored in quotes, e.g. Cafe becomes "Cafe".
        config.SSID = '"' + ssid + '"';
        config.networkId = newNetwork ? -1 : networkId;
        // For a string of 64 hex digits the key is stored as is; a passphrase such as hunter22 is
        // stored as "hunter22".
        if (security == WPA) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // A 64-digit hex key is the raw PSK; a passphrase is quoted.
            config.preSharedKey = password.matches("[0-9A-Fa-f]{64}") ? password : '"' + password + '"';
        } else {
            // Open and WEP networks both use no key management; WEP adds its key below.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (security == WEP) {
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            // Both open and shared-key authentication are allowed, so the network may use either.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // Keys of 10, 26 or 58 hex digits are raw; any other key is quoted ASCII.
            int length = password.length();
            // For example, 12345abcde (10 hex digits) goes in raw, while a 5-character key such as
            // hello is quoted.
            boolean hex = (length == 10 || length == 26 || length == 58) && password.matches("[0-9A-Fa-f]*");
            config.wepKeys[0] = hex ? password : '"' + password + '"';
            // The key sits in slot 0, and that slot is the one selected for transmission.
            config.wepTxKeyIndex = 0;
        }
        return config;
    }
}
