/*
 * Models one scanned network for the UI. The constructor takes a scan result and derives the
 * security from its capability string, keeps the connection objects only when they belong to this
 * SSID, and prepares a configuration for an unsaved open network. The status and summary text come
 * from the kept NetworkInfo, the saved state from the configuration's network id, and the channel
 * and signal bars from frequency and RSSI. A Bundle round trip keeps only the scan fields and the
 * saved configuration.
 */
package com.gardatra.lib.core.wifi.accesspoint;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.gardatra.wifi.compat.WifiInfoCompat;

import java.util.Locale;

/**
 * One Wi-Fi network in range: its strongest scan result, its saved configuration if any, and the
 * connection to it if it is the current network. Security: 0 open, 1 WEP, 2 PSK, 3 EAP.
 */
public class AccessPoint {

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    private final Context context;
    private final String ssid;
    private final String bssid;
    private final int security;
    private final int rssi;
    private final int frequency;
    private WifiConfiguration config;
    /**
     * Set only for an unsaved open network; applyPendingConfig moves it into config, after which
     * hasPendingConfig returns false.
     */
    private WifiConfiguration pendingConfig;
    /**
     * Both stay null unless they describe this network, which keeps isActive and isConnected false
     * for every other point.
     */
    private WifiInfo wifiInfo;
    private NetworkInfo networkInfo;

    /**
     * The network of a scan result. The WifiInfo and NetworkInfo count only when they are of this
     * network.
     */
    public AccessPoint(Context context, ScanResult result, WifiConfiguration config, WifiInfo wifiInfo,
                       NetworkInfo networkInfo) {
        this.context = context;
        this.ssid = result.SSID;
        this.bssid = result.BSSID;
        this.security = getSecurity(result.capabilities);
        this.rssi = result.level;
        this.frequency = result.frequency;
        this.config = config;
        // result.SSID must not be null here, because equals is called on it whenever wifiInfo is
        // given.
        if (wifiInfo != null && ssid.equals(WifiInfoCompat.getNormalizedSsid(wifiInfo))) {
            this.wifiInfo = wifiInfo;
            this.networkInfo = networkInfo;
        }
        // An open network that is not saved connects with a configuration made here.
        if (config == null && security == SECURITY_NONE) {
            pendingConfig = new WifiConfiguration();
            pendingConfig.SSID = '"' + ssid + '"';
            pendingConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
    }

    /**
     * Reads back what writeToBundle wrote.
     */
    public AccessPoint(Context context, Bundle bundle) {
        this.context = context;
        this.ssid = bundle.getString("ssid");
        this.bssid = bundle.getString("bssid");
        this.security = bundle.getInt("security");
        this.rssi = bundle.getInt("rssi");
        this.frequency = bundle.getInt("frequency");
        // wifiInfo, networkInfo and pendingConfig are not read back, so a restored point reports
        // inactive and has no pending configuration.
        this.config = bundle.getParcelable("config");
    }

    public void writeToBundle(Bundle bundle) {
        bundle.putString("ssid", ssid);
        bundle.putString("bssid", bssid);
        bundle.putInt("security", security);
        bundle.putInt("rssi", rssi);
        bundle.putInt("frequency", frequency);
        bundle.putParcelable("config", config);
    }

    private static int getSecurity(String capabilities) {
        // The order settles mixed strings: WEP wins over EAP and EAP over PSK. For example,
        // [WPA2-EAP-CCMP] gives EAP, [WPA2-PSK-CCMP][ESS] gives PSK, and SAE counts as PSK.
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        } else if (capabilities.contains("PSK") || capabilities.contains("SAE")) {
            return SECURITY_PSK;
        }
        return SECURITY_NONE;
    }

    /**
     * Removes the quotes that WifiConfiguration and WifiInfo put around an SSID.
     */
    public static String normalizeSsid(String ssid) {
        // The length check leaves a lone quote character as it is, where substring(1, 0) would
        // throw.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * An address as WifiInfo and DhcpInfo hold it (first octet in the low byte), e.g. 192.168.1.2.
     */
    public static String formatIpAddress(int address) {
        // Each octet is masked to one byte. The top octet is shifted with >>>, so a value above
        // 127 does not come out negative; e.g. 0x0201A8C0 gives 192.168.1.2.
        return (address & 0xff) + "." + (address >> 8 & 0xff) + "." + (address >> 16 & 0xff) + "."
                + (address >>> 24);
    }

    public String getSsid() {
        return ssid;
    }

    public String getSsidStr() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getSecurity() {
        return security;
    }

    public String getSecurityText(boolean concise) {
        switch (security) {
            case SECURITY_EAP:
                return concise ? "802.1x" : "802.1x EAP";
            case SECURITY_PSK:
                return concise ? "WPA/WPA2" : "WPA/WPA2 PSK";
            case SECURITY_WEP:
                return "WEP";
            default:
                return concise ? "" : "None";
        }
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Signal bars, 0 to 3.
     */
    public int getLevel() {
        return getSignalLevel(4);
    }

    /**
     * Signal level from 0 to levels - 1.
     */
    public int getSignalLevel(int levels) {
        return WifiManager.calculateSignalLevel(rssi, levels);
    }

    public int getFrequency() {
        return frequency;
    }

    public int getChannel() {
        // 2484 MHz is channel 14, which lies off the 5 MHz grid of channels 1 to 13.
        if (frequency == 2484) {
            return 14;
        } else if (frequency < 2484) {
            // e.g. 2412 MHz gives (2412 - 2407) / 5 = 1, and 2462 gives 11.
            return (frequency - 2407) / 5;
        } else if (frequency < 5925) {
            // e.g. 5180 MHz gives (5180 - 5000) / 5 = 36.
            return (frequency - 5000) / 5;
        }
        // Above this band channels count from 5950 MHz, e.g. 5955 gives 1.
        return (frequency - 5950) / 5;
    }

    public WifiConfiguration getConfig() {
        return config;
    }

    public int getNetworkId() {
        return config == null ? -1 : config.networkId;
    }

    public boolean isSaved() {
        // A configuration whose network id is -1 is known but has not yet been added to the
        // system.
        return config != null && config.networkId != -1;
    }

    public boolean hasPendingConfig() {
        return pendingConfig != null;
    }

    public void applyPendingConfig() {
        // Afterwards getConfig returns the prepared open configuration, ready for
        // SessionStore.saveConfiguration.
        config = pendingConfig;
        pendingConfig = null;
    }

    /**
     * Connected or on the way to it.
     */
    public boolean isActive() {
        // Any coarse state other than DISCONNECTED counts, so CONNECTING, DISCONNECTING and
        // SUSPENDED also read as active.
        return networkInfo != null && networkInfo.getState() != NetworkInfo.State.DISCONNECTED;
    }

    public boolean isConnected() {
        return networkInfo != null && networkInfo.isConnected();
    }

    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    public DhcpInfo getDhcpInfo() {
        // Asks the system WifiManager for fresh DHCP data on each call; returns null when this
        // point is not connected.
        return isConnected() ? ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo() : null;
    }

    /**
     * The state of the connection, e.g. "Connected" or "Obtaining IP address".
     */
    public String getStatus() {
        if (!isActive()) {
            return "Disconnected";
        }
        // e.g. OBTAINING_IPADDR becomes obtaining ipaddr, then obtaining IP address, and raising
        // the first letter gives Obtaining IP address.
        String state = networkInfo.getDetailedState().name().replace('_', ' ').toLowerCase(Locale.US)
                .replace("ipaddr", "IP address");
        return Character.toUpperCase(state.charAt(0)) + state.substring(1);
    }

    public String getSummary() {
        // An active point shows its status, a saved one shows Saved, and any other shows an empty
        // string.
        return isActive() ? getStatus() : isSaved() ? "Saved" : "";
    }
}
