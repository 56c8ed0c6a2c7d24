// Host part: Robolectric builds this in place of WifiApplication (its Test-prefixed name). A device starts
// each run of the app in a new process, while the tests create a new Application in one JVM; LeakCanary
// installs once per process, so its record of the previous process's install is cleared first. The system's
// sticky Wi-Fi and network state broadcasts are there before the app starts, as on a device.
package com.gardatra.wificonnector;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

public class TestWifiApplication extends WifiApplication {
    @Override
    public void onCreate() {
        LeakCanaryInternals.installedRefWatcher = null;
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
        sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, wifi.getWifiState()));
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // On a device this sticky broadcast also carries the BSSID and WifiInfo extras while
        // connected; here only the NetworkInfo is attached.
        sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
        super.onCreate();
    }
}
