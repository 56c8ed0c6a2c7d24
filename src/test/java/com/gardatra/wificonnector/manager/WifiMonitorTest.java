/*
 * Drives WifiMonitor with a faked scan of three networks and queues every list it hands its
 * listener. The first list arrives before StubServer answers the shared-password lookup, and the
 * second arrives after it. In the second list only the middle network carries a cached point, and
 * its password also appears in that entry's WifiConfiguration.
 */
package com.gardatra.wificonnector.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;


import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WifiMonitorTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Builds a WPA2 personal result at a fixed signal level, so the networks differ only by SSID
     * and BSSID.
     */
    private static ScanResult scan(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = -55;
        return result;
    }

    @Test
    public void scanGetsTheSharedPasswordOfTheKnownNetworkOnly() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Unbounded, so the listener never blocks when it adds a list. take() and poll() read the
        // lists in the order they arrived.
        BlockingQueue<List<WifiScanEntry>> scans = new LinkedBlockingQueue<>();
        WifiMonitor.getInstance().addListener(new WifiMonitor.WifiStateListenerAdapter() {
            @Override
            public void onScanResults(List<WifiScanEntry> results) {
                scans.add(results);
            }
        });
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("Home", "02:00:00:00:00:01"),
                scan("CafeCorner", "02:1a:11:f0:00:01"), scan("Nowhere", "02:00:00:00:00:09")));
        wifiManager.startScan();
        // Runs the main looper so the scan can be delivered to WifiMonitor. Without it no list
        // arrives and take() would wait forever.
        shadowOf(Looper.getMainLooper()).idle();
        // This first list comes before the lookup answers, so even the known network has no cached
        // point yet.
        assertNull(scans.take().get(1).cachedPoint);
        // Waits up to 10 s for the second list. If it never comes, poll returns null and the size
        // check throws.
        List<WifiScanEntry> entries = scans.poll(10, TimeUnit.SECONDS);
        assertEquals(3, entries.size());
        assertNull(entries.get(0).cachedPoint);
        assertEquals("latte-2024", entries.get(1).cachedPoint.password);
        // The configuration holds the password wrapped in double quotes, as WifiManager expects
        // for a passphrase.
        assertEquals("\"latte-2024\"", entries.get(1).getWifiConfiguration().preSharedKey);
        assertNull(entries.get(2).cachedPoint);
    }
}
