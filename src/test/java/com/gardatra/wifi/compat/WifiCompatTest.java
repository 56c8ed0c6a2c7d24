/*
 * Checks the compat helpers in front of WifiManager, WifiInfo, ScanResult and WifiConfiguration
 * against Robolectric's shadows. The first test connects a configuration, then reads back SSID and
 * frequency, switches Wi-Fi off, and reads a scan timestamp and an FQDN. The other tests build a
 * WifiInfo directly, one of them in its own sandbox so that WifiInfoCompat first loads with
 * SDK_INT at 21.
 */
package com.gardatra.wifi.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WifiCompatTest {
    @Test
    public void helpersGoThroughWifiManagerAndReadTheFields() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration holds the SSID in quotes, and getNormalizedSsid must return it without
        // them.
        config.SSID = "\"Home\"";
        config.FQDN = "home.example";
        WifiManagerCompat.connectNetwork(wifiManager, config);
        WifiInfo info = wifiManager.getConnectionInfo();
        assertEquals("Home", WifiInfoCompat.getNormalizedSsid(info));
        // The frequency is set on the same WifiInfo object, so the helper must read that
        // instance's field.
        shadowOf(info).setFrequency(2437);
        assertEquals(2437, WifiInfoCompat.getFrequency(info));
        // The helper passes on the manager's result, and the state must actually change to
        // disabled.
        assertTrue(WifiManagerCompat.setWifiEnabled(wifiManager, false));
        assertFalse(wifiManager.isWifiEnabled());

        ScanResult result = new ScanResult();
        result.timestamp = 1234L;
        assertEquals(1234L, ScanResultCompat.getTimestamp(result));
        assertEquals("home.example", WifiConfigCompat.getFqdn(config));
    }

    // Its own sandbox and a plain Application, so WifiInfoCompat first loads here, with SDK_INT at 21.
    @Test
    @Config(application = Application.class, instrumentedPackages = "com.gardatra.wifi.compat")
    public void sdk21ReadsTheQuotedSsidOnce() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set without quotes, so at SDK 21 the helper must return it unchanged.
        shadowOf(info).setSSID("Home");
        // SDK_INT changes after the shadow WifiInfo exists but before WifiInfoCompat is first used
        // in this sandbox.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        assertEquals("Home", WifiInfoCompat.getNormalizedSsid(info));
    }

    @Test
    public void integerScoreIsReadAsDouble() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The score field is an int. Both getters must return exactly 60.0, with zero tolerance.
        info.score = 60;
        assertEquals(60.0, WifiInfoCompat.getScoreValue(info), 0);
        assertEquals(60.0, WifiInfoCompat.getScoreDouble(info), 0);
    }
}
