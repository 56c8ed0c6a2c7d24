/*
 * Subscribes to the monitor's radio, Wi-Fi-enabled and location-enabled streams and turns each
 * setting off and on again. Each stream must report its current value first and then each change,
 * in order. Wi-Fi is toggled through setWifiEnabled with a looper idle after each call. Location
 * is toggled on the shadow LocationManager and waited on with the polling wait from
 * WifiConnectionMonitorTest.
 */
package com.gardatra.wificonnector.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.gardatra.wificonnector.WifiApplication;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Alone in its class: the monitor watches the location setting of the application it was created with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WifiApplication.class)
public class WifiStreamsTest {
    @Test
    public void radioAndLocationStreamsFollowTheirSettings() throws Exception {
        WifiConnectionMonitor monitor = WifiConnectionMonitor.getInstance();
        List<Boolean> radio = new CopyOnWriteArrayList<>();
        List<Boolean> wifi = new CopyOnWriteArrayList<>();
        List<Boolean> location = new CopyOnWriteArrayList<>();
        // Each stream sends its current value on subscribe, which is the first true in each
        // expected list.
        monitor.getWifiOnStream().subscribe(radio::add);
        monitor.getWifiEnabledStream().subscribe(wifi::add);
        monitor.getLocationEnabledStream().subscribe(location::add);
        assertTrue(monitor.setWifiEnabled(false));
        // The idle lets each change reach both Wi-Fi streams before the next toggle, so each step
        // adds exactly one value.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(monitor.setWifiEnabled(true));
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Waits for the first location value before changing the setting, so it cannot be taken
        // for the change.
        WifiConnectionMonitorTest.await(() -> location.size() == 1);
        shadowOf(locationManager).setLocationEnabled(false);
        WifiConnectionMonitorTest.await(() -> location.size() == 2);
        shadowOf(locationManager).setLocationEnabled(true);
        WifiConnectionMonitorTest.await(() -> location.size() == 3);
        // Three values each: on at first, then off, then on again. A repeated or missed emission
        // changes the list.
        assertEquals(Arrays.asList(true, false, true), radio);
        assertEquals(Arrays.asList(true, false, true), wifi);
        assertEquals(Arrays.asList(true, false, true), location);
    }
}
