/*
 * Takes WifiConnectionMonitor through a connection's whole life on a device with three scanned
 * networks, one of them saved. The phases are a successful encrypted connect, an open connect that
 * ends behind a captive portal, a refused connect that fails after the device settles elsewhere,
 * and then disconnect and forget. Every state after the first goes into a shared list, and each
 * phase waits on that list or on listener calls while idling the main looper. StubServer answers
 * the connectivity probe, and its portal flag decides the reply. The phases share device state, so
 * their order matters.
 */
package com.gardatra.wificonnector.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.gardatra.lib.core.wifi.accesspoint.AccessPoint;
import com.gardatra.sdk.core.wifi.SessionStore;
import com.gardatra.wificonnector.WifiApplication;
import com.gardatra.wificonnector.model.WifiConfigurationExtra;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.disposables.CompositeDisposable;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = WifiApplication.class)
public class WifiConnectionMonitorTest {
    private WifiManager wifiManager;
    private WifiConnectionMonitor monitor;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Copy-on-write, so the waiting loop can read while the subscription appends.
     */
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /**
     * The id the shadow WifiManager gave the saved Home configuration; the refusal phase
     * re-enables it and the disconnect check reads it.
     */
    private int homeId;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Home is secured and strongest, while Cafe and Library are open.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scan("Home", "[WPA2-PSK-CCMP][ESS]", -50), scan("Cafe", "[ESS]", -60),
                scan("Library", "[ESS]", -70)));
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.preSharedKey = "\"secret12\"";
        homeId = wifiManager.addNetwork(home);
        monitor = WifiConnectionMonitor.getInstance();
        // skip(1) drops the value sent at subscription, so the list holds only changes the test
        // causes.
        disposables.add(monitor.getStateStream().skip(1).subscribe(state -> states.add(state.state())));
    }

    @After
    public void tearDown() {
        disposables.clear();
        // Clears the portal flag the test set before the server stops.
        StubServer.setCaptivePortal(false);
        StubServer.stop();
    }

    static ScanResult scan(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last character comes from the SSID's length, so Library gives b8:27:eb:00:00:07.
        result.BSSID = "b8:27:eb:00:00:0" + ssid.length();
        result.capabilities = capabilities;
        result.level = level;
        result.frequency = 2437;
        return result;
    }

    private static AccessPoint point(String ssid) {
        for (AccessPoint point : SessionStore.getInstance().getAccessPoints()) {
            if (point.getSsid().equals(ssid)) return point;
        }
        // A missing SSID fails the test with that name as the message.
        throw new AssertionError(ssid);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, idling the main looper and then sleeping 50 ms, about 15 s in
        // all.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checks again after the loop, so a timeout fails here instead of passing unnoticed.
        assertTrue(condition.getAsBoolean());
    }

    private void connectOpen(String ssid, WifiConnectionMonitor.ConnectionListener listener) {
        AccessPoint point = point(ssid);
        // An open network must carry a pending configuration, which is applied before its config
        // goes to connect.
        assertTrue(point.hasPendingConfig());
        point.applyPendingConfig();
        monitor.connect(WifiConfigurationExtra.create(point.getConfig(), null, 0), listener);
    }

    /** One test: each application start in the same JVM would install LeakCanary again. */
    @Test
    public void connectPortalRefusalDisconnectAndForget() throws Exception {
        // A saved network: connecting, connected, then the probe answers 204
        monitor.connect(WifiConfigurationExtra.create(point("Home").getConfig(), null, 1));
        // Waits for state 4, the last one this phase expects, then checks the whole sequence.
        await(() -> states.contains(4));
        assertEquals(Arrays.asList(0, 1, 2, 4), states);
        // Each event carries the encrypted suffix because Home is a secured network.
        assertTrue(FirebaseAnalytics.loggedEvents().containsAll(Arrays.asList("wifi_connect_encrypted",
                "wifi_connect_success_encrypted", "wifi_connect_net_success_encrypted")));

        // An open network behind a captive portal needs a login
        states.clear();
        // With the portal flag set the probe answers differently, and the sequence ends in 6
        // instead of 4.
        StubServer.setCaptivePortal(true);
        connectOpen("Cafe", new AnalyticsConnectionListener(RuntimeEnvironment.getApplication()));
        await(() -> states.contains(6));
        assertEquals(Arrays.asList(0, 1, 2, 6), states);

        // Refused: the attempt fails once the device has been on another network for a minute
        List<String> outcome = new CopyOnWriteArrayList<>();
        // Makes the next addNetwork fail, so Library cannot be added.
        shadowOf(wifiManager).setAddNetworkFailure();
        connectOpen("Library", new WifiConnectionMonitor.ConnectionListener() {
            public void onAttempt(WifiConfigurationExtra item) { outcome.add("attempt"); }
            public void onSuccess(WifiConfigurationExtra item) { outcome.add("success"); }
            public void onNetworkSuccess(WifiConfigurationExtra item) { outcome.add("net"); }
            public void onFailure(WifiConfigurationExtra item) { outcome.add("failure " + item.getDecodedSsid()); }
            public void onCancel(WifiConfigurationExtra item) { outcome.add("cancel"); }
        });
        // Moves the looper clock past one minute before the device goes back to a network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Reconnecting to Home puts the device on another network, which completes the refusal.
        wifiManager.enableNetwork(homeId, true);
        wifiManager.reconnect();
        // Exactly an attempt and a failure are expected, with no success, network success or
        // cancel.
        await(() -> outcome.size() == 2);
        assertEquals(Arrays.asList("attempt", "failure Library"), outcome);

        // Disconnect and forget act on the device's Wi-Fi
        assertTrue(monitor.disconnect(point("Home")));
        // Disconnect disables the saved network and leaves no current network, shown as id -1.
        assertFalse(shadowOf(wifiManager).isNetworkEnabled(homeId));
        assertEquals(-1, wifiManager.getConnectionInfo().getNetworkId());
        assertTrue(monitor.forget(point("Home")));
        // A fresh lookup of Home after forget finds it no longer saved.
        assertFalse(point("Home").isSaved());
    }
}
