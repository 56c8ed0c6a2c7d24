/*
 * Singleton bridge to the system Wi-Fi service. init takes the application context, seeds the
 * network state, registers one receiver for four Wi-Fi broadcasts and starts a scan. The
 * broadcasts are passed on to the registered callbacks, and both scan results and network changes
 * rebuild the access point list, because each point records whether it is the current network. The
 * other methods wrap WifiManager calls that save, connect, forget and query networks, and all of
 * them need init to have set wifiManager.
 */
package com.gardatra.sdk.core.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;
import com.gardatra.wifi.compat.WifiInfoCompat;
import com.gardatra.wifi.compat.WifiManagerCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's Wi-Fi: WifiManager and the Wi-Fi broadcasts, handed to the callbacks. init must run
 * first (WifiCore.init).
 */
public class SessionStore {

    private static final SessionStore instance = new SessionStore();
    private static final int WIFI_AP_STATE_ENABLED = 13;

    private Context context;
    private WifiManager wifiManager;
    private final NetworkState networkState = new NetworkState();
    /**
     * Copy-on-write, so a callback added during a broadcast does not disturb the loop already
     * running.
     */
    private final List<WifiStateCallback> callbacks = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                // WIFI_STATE_UNKNOWN is used when the extra is absent.
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                for (WifiStateCallback callback : callbacks) {
                    callback.onWifiStateChanged(state);
                }
                if (state == WifiManager.WIFI_STATE_ENABLED) {
                    // A fresh scan after enabling leads to SCAN_RESULTS_AVAILABLE_ACTION, which
                    // rebuilds the list.
                    wifiManager.startScan();
                }
            } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // Stored before the callbacks and the rebuild run, because getAccessPoints and
                // isConnected both read this field.
                networkState.networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                for (WifiStateCallback callback : callbacks) {
                    callback.onNetworkStateChanged(networkState.networkInfo);
                }
                // The network in use is part of each access point
                notifyAccessPoints();
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
                SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                // 0 when the broadcast carries no error.
                int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                for (WifiStateCallback callback : callbacks) {
                    callback.onSupplicantStateChanged(state, error);
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                notifyAccessPoints();
            }
        }
    };

    public static SessionStore getInstance() {
        return instance;
    }

    void init(Context context) {
        // The receiver is registered on the application context, so it holds no Activity.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivityManager =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeded here so that isConnected and the access points have a state before the first
        // network broadcast.
        networkState.networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        this.context.registerReceiver(receiver, filter);
        // The results of this first scan come back through the receiver as a rebuild for the
        // callbacks.
        wifiManager.startScan();
    }

    public void addCallback(WifiStateCallback callback) {
        callbacks.add(callback);
    }

    private void notifyAccessPoints() {
        List<AccessPoint> points = getAccessPoints();
        for (WifiStateCallback callback : callbacks) {
            callback.onScanResultsAvailable(points);
        }
    }

    /**
     * One access point per SSID and security, from the strongest scan result, with its saved
     * configuration.
     */
    public List<AccessPoint> getAccessPoints() {
        Map<String, ScanResult> strongest = new LinkedHashMap<>();
        for (ScanResult result : wifiManager.getScanResults()) {
            // Points are grouped by SSID plus capabilities, so one name with two security setups
            // yields two points.
            String key = result.SSID + ' ' + result.capabilities;
            ScanResult other = strongest.get(key);
            // Hidden networks with a null or empty SSID are dropped. Only a strictly stronger
            // level replaces the kept result, e.g. -55 dBm beats -70; on a tie the first result
            // seen stays.
            if (result.SSID != null && !result.SSID.isEmpty() && (other == null || other.level < result.level)) {
                strongest.put(key, result);
            }
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        List<AccessPoint> points = new ArrayList<>();
        // LinkedHashMap keeps the scan's first-seen order in the resulting list.
        for (ScanResult result : strongest.values()) {
            WifiConfiguration saved = null;
            for (WifiConfiguration config : configs) {
                // Matching is by name only and does not stop at the first hit, so when several
                // saved configurations share the SSID, the last one wins.
                if (result.SSID.equals(AccessPoint.normalizeSsid(config.SSID))) {
                    saved = config;
                }
            }
            points.add(new AccessPoint(context, result, saved, wifiInfo, networkState.networkInfo));
        }
        return points;
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean enabled) {
        return WifiManagerCompat.setWifiEnabled(wifiManager, enabled);
    }

    public boolean isWifiApEnabled() {
        return WifiManagerCompat.getWifiApState(wifiManager) == WIFI_AP_STATE_ENABLED;
    }

    public boolean disableWifiAp() {
        return WifiManagerCompat.setWifiApEnabled(wifiManager, null, false);
    }

    /**
     * Adds the network (network id -1) or updates it, then connects to it.
     */
    public boolean saveConfiguration(WifiConfiguration config) {
        // Network id -1 means add, any other id means update; either call returns -1 on failure.
        int networkId = config.networkId == -1 ? wifiManager.addNetwork(config) : wifiManager.updateNetwork(config);
        if (networkId == -1) {
            return false;
        }
        // The new id is written back, so the caller's configuration now refers to the saved
        // network.
        config.networkId = networkId;
        // Passing true asks the system to connect to this network; saveConfiguration then persists
        // the change, and reconnect gives the result.
        wifiManager.enableNetwork(networkId, true);
        wifiManager.saveConfiguration();
        return wifiManager.reconnect();
    }

    public boolean forget(int networkId) {
        // saveConfiguration runs only if the removal succeeded; the list is rebuilt either way, so
        // listeners drop or keep the point.
        boolean removed = wifiManager.removeNetwork(networkId) && wifiManager.saveConfiguration();
        notifyAccessPoints();
        return removed;
    }

    /**
     * Disables the network too, so that the device does not join it again by itself.
     */
    public boolean disconnect(int networkId) {
        // disconnect runs only when disabling succeeded.
        return wifiManager.disableNetwork(networkId) && wifiManager.disconnect();
    }

    public boolean isConnected(int networkId) {
        WifiInfo info = wifiManager.getConnectionInfo();
        // The current network id and the stored NetworkInfo must both agree, so a matching id
        // while still connecting returns false.
        return info != null && info.getNetworkId() == networkId
                && networkState.networkInfo != null && networkState.networkInfo.isConnected();
    }

    public boolean isSaved(int networkId) {
        for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
            if (config.networkId == networkId) {
                return true;
            }
        }
        return false;
    }

    /**
     * The session of the current network, named by its SSID.
     */
    public Session getSession() {
        // Builds a new Session on each call; its id is the current SSID without quotes.
        return new Session(WifiInfoCompat.getNormalizedSsid(wifiManager.getConnectionInfo()));
    }

    public static class NetworkState {
        /**
         * Volatile because the receiver writes it on the main thread while other threads read it
         * through the getter.
         */
        private volatile NetworkInfo networkInfo;

        public NetworkInfo getNetworkInfo() {
            return networkInfo;
        }
    }

    public static class Session {
        private final String sessionId;

        Session(String sessionId) {
            this.sessionId = sessionId;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    /**
     * Wi-Fi events, on the main thread.
     */
    public abstract static class WifiStateCallback {
        /**
         * Every method is empty, so a subclass overrides only the events it needs.
         */
        public void onWifiStateChanged(int wifiState) {
        }

        public void onNetworkStateChanged(NetworkInfo networkInfo) {
        }

        public void onSupplicantStateChanged(SupplicantState state, int error) {
        }

        public void onScanResultsAvailable(List<AccessPoint> points) {
        }
    }
}
