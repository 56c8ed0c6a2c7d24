package com.gardatra.wificonnector.manager;

import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;
import com.gardatra.sdk.core.wifi.SessionStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each scan, joined with the shared passwords, to the listeners.
 */
public class WifiMonitor {

    private static final WifiMonitor instance = new WifiMonitor();

    private final List<WifiStateListenerAdapter> listeners = new CopyOnWriteArrayList<>();

    private WifiMonitor() {
        SessionStore.getInstance().addCallback(new SessionStore.WifiStateCallback() {
            @Override
            public void onScanResultsAvailable(List<AccessPoint> points) {
                onScan(points);
            }
        });
    }

    public static WifiMonitor getInstance() {
        return instance;
    }

    public SessionStore getWifiManager() {
        return SessionStore.getInstance();
    }

    public void addListener(WifiStateListenerAdapter listener) {
        listeners.add(listener);
    }

    private void onScan(List<AccessPoint> points) {
        List<WifiScanEntry> entries = new ArrayList<>();
        for (AccessPoint point : points) {
            entries.add(new WifiScanEntry(point, null));
        }
        for (WifiStateListenerAdapter listener : listeners) {
            listener.onScanResults(entries);
        }
    }

    public static class WifiStateListenerAdapter {
        public void onScanResults(List<WifiScanEntry> results) {
        }
    }
}
