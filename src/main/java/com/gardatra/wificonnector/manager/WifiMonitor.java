/*
 * Singleton that listens to SessionStore scans. For each scan it first delivers entries built from
 * the cached passwords, then sends the scanned networks to the server; on success it caches the
 * answers by SSID and delivers the same scan again. Listeners therefore see each scan up to twice,
 * the second time with fresher data.
 */
package com.gardatra.wificonnector.manager;

import com.gardatra.core.sdk.api.BaseApi;
import com.gardatra.core.sdk.api.WifiApi;
import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;
import com.gardatra.sdk.core.wifi.SessionStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import proto.wifi.ApInfo;
import proto.wifi.FreeWifiRequest;
import proto.wifi.FreeWifiResponse;

/**
 * Hands each scan to the listeners, with the shared passwords known so far, then asks the server
 * for the passwords of the scanned networks and hands the scan again with what it answered.
 */
public class WifiMonitor {

    private static final WifiMonitor instance = new WifiMonitor();

    private final List<WifiStateListenerAdapter> listeners = new CopyOnWriteArrayList<>();
    // Shared passwords by SSID
    private final Map<String, WifiScanEntry.CachedPoint> cachedPoints = new ConcurrentHashMap<>();

    private WifiMonitor() {
        // Registered once, when the eager singleton is created; this works before WifiCore.init,
        // because addCallback only appends to a list.
        SessionStore.getInstance().addCallback(new SessionStore.WifiStateCallback() {
            @Override
            public void onScanResultsAvailable(List<AccessPoint> points) {
                deliver(points);
                lookUp(points);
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

    private void lookUp(List<AccessPoint> points) {
        FreeWifiRequest request = new FreeWifiRequest();
        for (AccessPoint point : points) {
            ApInfo ap = new ApInfo();
            ap.ssid = point.getSsid();
            ap.bssid = point.getBssid();
            ap.security = point.getSecurity();
            request.networks.add(ap);
        }
        // An empty scan sends nothing and leaves the cache as it is.
        if (request.networks.isEmpty()) {
            return;
        }
        WifiApi.getFreeWifi(request, new BaseApi.Callback<FreeWifiResponse>() {
            @Override
            public void onSuccess(FreeWifiResponse response) {
                for (ApInfo ap : response.networks) {
                    // Entries are keyed by SSID only and replace any earlier answer, so points
                    // sharing a name share one entry; each answered ssid must be non-null, since
                    // ConcurrentHashMap rejects null keys.
                    cachedPoints.put(ap.ssid, new WifiScanEntry.CachedPoint(ap.password, ap.enabled, ap.pending));
                }
                // Redelivers the scan that was asked about, not a newer one, now joined with the
                // updated cache.
                deliver(points);
            }

            @Override
            public void onError(Exception ex) {
                // The scan stays as handed, with the passwords known before
            }
        });
    }

    private void deliver(List<AccessPoint> points) {
        List<WifiScanEntry> entries = new ArrayList<>();
        for (AccessPoint point : points) {
            // The cached entry is null for a network the server has not yet answered about.
            entries.add(new WifiScanEntry(point, cachedPoints.get(point.getSsid())));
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
