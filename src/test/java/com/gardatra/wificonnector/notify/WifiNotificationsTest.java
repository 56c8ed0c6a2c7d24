/*
 * Walks the foreground monitor notification and the found-network notification through one
 * session: idle, a scan that finds a network with a shared password, a connection, then traffic.
 * The service is built on demand from the start intent the app sent. await() keeps running the
 * main looper until a notification passes a check. tap() sends a notification's PendingIntent,
 * runs LaunchResolverActivity on the resulting intent and returns the screen it opened. The
 * analytics event list records which source each launch was credited to.
 */
package com.gardatra.wificonnector.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardatra.sdk.core.wifi.SessionStore;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.model.WifiConfigurationExtra;
import com.gardatra.wificonnector.ui.LaunchResolverActivity;
import com.gardatra.wificonnector.ui.speedtest.SpeedTestActivity;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WifiNotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created once by monitor() and reused, so later calls read the last foreground notification
     * of that same service.
     */
    private WifiMonitorService service;

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * A WPA2 personal result at a fixed level; only the identity differs between networks.
     */
    private static ScanResult scan(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = -50;
        return result;
    }

    /** Waits, with the main looper running, until the notification that get returns passes the check. */
    private static Notification await(Supplier<Notification> get, java.util.function.Predicate<Notification> check)
            throws InterruptedException {
        // At most 200 rounds of an idle plus a 50 ms sleep, about 10 s. get is called again each
        // round because the notification is rebuilt as state changes.
        for (int i = 0; i < 200 && (get.get() == null || !check.test(get.get())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Fails the test if the loop ran out, instead of returning a null or stale notification.
        assertTrue(get.get() != null && check.test(get.get()));
        return get.get();
    }

    private Notification monitor() {
        // Returns null until the app has asked to start a service; await() then just keeps
        // waiting.
        if (service == null) {
            // the device creates the service that the app starts
            Intent start = shadowOf(app).getNextStartedService();
            if (start == null) return null;
            // The first start intent becomes a running service through create and one start
            // command with flags 0 and start id 1.
            service = Robolectric.buildService(WifiMonitorService.class, start).create().startCommand(0, 1).get();
        }
        return shadowOf(service).getLastForegroundNotification();
    }

    private static String text(Notification notification, int id) {
        // Inflates the custom RemoteViews layout into a throwaway parent so one of its text fields
        // can be read. The id must name a TextView in that layout or the cast fails.
        View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps: the PendingIntent opens LaunchResolverActivity, which opens its screen and logs the source. */
    private Intent tap(PendingIntent pendingIntent) throws Exception {
        pendingIntent.send();
        Intent launch = shadowOf(app).getNextStartedActivity();
        // Every notification launch must pass through the resolver, never straight to its target
        // screen.
        assertEquals(LaunchResolverActivity.class.getName(), launch.getComponent().getClassName());
        LaunchResolverActivity resolver = Robolectric.buildActivity(LaunchResolverActivity.class, launch).setup().get();
        // The activity the resolver started is the screen it routed to.
        return shadowOf(resolver).getNextStartedActivity();
    }

    @Test
    public void monitorAndFoundNotificationsOpenTheAppAndLogTheirSource() throws Exception {
        StubServer.start();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Kept as one reference and checked throughout, so it is expected to grow with events
        // logged after this line.
        List<String> events = FirebaseAnalytics.loggedEvents();

        // Not connected: "tap to connect"; a scan finds a network with a shared password
        Notification idle = await(this::monitor, n -> true);
        assertEquals(app.getString(R.string.notify_content_tap_to_connect), text(idle, R.id.text));
        // Only CafeCorner has a shared password, so the title below counts 1.
        shadowOf(wifiManager).setScanResults(Arrays.asList(scan("CafeCorner", "02:1a:11:f0:00:01"), scan("Home", "02:00:00:00:00:01")));
        wifiManager.startScan();
        // The found notification is posted through NotificationManager under its own id, apart
        // from the foreground one.
        Notification found = await(() -> shadowOf(notifications).getNotification(R.id.notification_id_wifi_found), n -> true);
        assertEquals(app.getString(R.string.msg_found_unlocked_wifi, 1), found.extras.getString(Notification.EXTRA_TITLE));
        // not connected and no screen open: a high-priority alert
        assertTrue(events.contains("wifi_found_notification_notified"));
        // Connected: the SSID, the traffic, and the speed icon of the bytes moved in the last second
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        home.preSharedKey = "\"secret12\"";
        // The device must know Home before the monitor connects to it.
        wifiManager.addNetwork(home);
        // Uses the access point at index 1 of SessionStore; the next wait expects that connection
        // to show Home.
        WifiConnectionMonitor.getInstance().connect(WifiConfigurationExtra.create(
                SessionStore.getInstance().getAccessPoints().get(1).getConfig(), null, 1));
        // Waits until the monitor notification is rebuilt with the connected SSID.
        await(this::monitor, n -> "Home".equals(text(n, R.id.text)));
        // the monitor notification is built again; the found one keeps its own source
        assertEquals(MainActivityName, tap(found.contentIntent).getComponent().getClassName());
        assertTrue(events.contains("connect_enter_from_wifi_found_notify"));
        assertFalse(events.contains("connect_enter_from_wifi_monitor_notify"));
        // Adds 2 * 1024 * 1024 = 2,097,152 bytes to the stub's sent counter, which the next wait
        // expects to be counted as one second of traffic.
        StubServer.SENT.addAndGet(2 * 1024 * 1024);
        // 2 MB in a second: the icon of 2.0 MB/s
        Notification busy = await(this::monitor, n -> n.getSmallIcon().getResId() == R.drawable.tm01_90 + 10);
        // The title shows the traffic as a decimal MB figure after a middle dot.
        assertTrue(text(busy, R.id.title).matches("Wi-Fi · [0-9.]+ MB"));
        assertEquals(MainActivityName, tap(busy.contentIntent).getComponent().getClassName());
        assertTrue(events.contains("connect_enter_from_wifi_monitor_notify"));
        // Inflated again to reach the buttons; clicking them fires their own pending intents.
        View view = busy.contentView.apply(app, new FrameLayout(app));
        view.findViewById(R.id.text_speed_test).performClick();
        Intent speedTest = shadowOf(app).getNextStartedActivity();
        // The speed test button also goes through the resolver, which must credit the monitor
        // notification.
        LaunchResolverActivity resolver = Robolectric.buildActivity(LaunchResolverActivity.class, speedTest).setup().get();
        assertEquals(SpeedTestActivity.class.getName(), shadowOf(resolver).getNextStartedActivity().getComponent().getClassName());
        assertTrue(events.contains("speed_test_enter_from_monitor_notify"));
        // the hotspot button opens the system's wireless settings, where the hotspot is turned on
        view.findViewById(R.id.text_hotspot).performClick();
        assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Compared as a string with the class name of routed intents.
     */
    private static final String MainActivityName = "com.gardatra.wificonnector.ui.MainActivity";
}
