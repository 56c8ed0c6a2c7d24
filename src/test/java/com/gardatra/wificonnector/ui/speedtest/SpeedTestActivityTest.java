/*
 * Runs a full speed measurement against StubServer while the device is connected to one saved WPA2
 * network. It then checks that the download speed is stored under that SSID, written out on the
 * result screen, and shown again on that network's row in the main list. The scan result, the
 * saved configuration and the connect call come first because the speed is kept per connected
 * SSID. Time moves by real sleeps paired with looper idling, so the measurer's timers see wall
 * time pass. The server is stopped after the test.
 */
package com.gardatra.wificonnector.ui.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gardatra.core.net.units.SpeedConverter;
import com.gardatra.sdk.core.wifi.SessionStore;
import com.gardatra.wifi.R;
import com.gardatra.wificonnector.model.WifiConfigurationExtra;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.ui.MainActivity;
import com.gardatra.wificonnector.ui.widget.DashBoardView;
import com.gardatra.wificonnector.wifi.PopularSites;
import com.gardatra.wificonnector.wifi.WifiConnectionMonitor;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper in step with the real clock, as the measurer's timers and watchdogs expect. */
    private static void runFor(int ms, View until) throws InterruptedException {
        // Steps in 50 ms slices until ms runs out or the until view becomes visible. A null until
        // always uses the full time, so runFor(4000, null) does 80 rounds of sleep and idle.
        for (int t = 0; t < ms && (until == null || until.getVisibility() != View.VISIBLE); t += 50) {
            Thread.sleep(50);
            // Idling by the same 50 ms keeps the looper clock level with the sleep just taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void measuresDownloadThenUploadAndTheConnectRowShowsTheSpeed() throws Exception {
        StubServer.start();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        home.BSSID = "b8:27:eb:00:00:01";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        home.level = -50;
        // The access points are read below at index 0 and taken to be Home, which rests on this
        // single scan result.
        shadowOf(wifiManager).setScanResults(Collections.singletonList(home));
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"Home\"";
        config.preSharedKey = "\"secret12\"";
        // Saves the network with its key, so the connect call below uses a known configuration.
        wifiManager.addNetwork(config);
        WifiConnectionMonitor.getInstance().connect(
                WifiConfigurationExtra.create(SessionStore.getInstance().getAccessPoints().get(0).getConfig(), null, 1));

        View root = Robolectric.buildActivity(SpeedTestActivity.class).setup().get().getWindow().getDecorView();
        DashBoardView gauge = root.findViewById(R.id.dashBoardView);
        // After four seconds the gauge must already show a non-zero download speed.
        runFor(4000, null);
        assertTrue(gauge.getSpeed() > 0);
        // Waits up to 90 s and leaves as soon as the result view becomes visible.
        runFor(90000, root.findViewById(R.id.view_result));
        // the speed of the download is kept for the connected SSID, and the result screen shows it
        long speed = PopularSites.getInstance().getTimings().blockingFirst().get("Home");
        // The title uses the platform's short size format plus /s, so the expected text is built
        // the same way rather than typed in.
        String speedText = Formatter.formatShortFileSize(app, speed);
        assertEquals(speedText + "/s", text(root, R.id.title));
        // The speed is truncated to whole Mbps. The message entry switches above 30: 30 Mbps still
        // picks entry 0 and 31 picks entry 1.
        int mbps = (int) SpeedConverter.toMbps(speed);
        assertEquals(mbps + " Mbps download", text(root, R.id.summary));
        assertEquals(app.getResources().getStringArray(R.array.array_msg_download_speed)[mbps <= 30 ? 0 : 1],
                text(root, R.id.testing_result_title));
        // the seconds that 1 MB takes at the upload speed shown under them (both texts rounded)
        Matcher seconds = Pattern.compile("1 MB uploads in ([0-9.]+) s").matcher(text(root, R.id.file_transfer_title));
        Matcher rate = Pattern.compile("Uploads at ([0-9.]+) (B|kB|MB)/s").matcher(text(root, R.id.file_transfer_summary));
        assertTrue(seconds.matches() && rate.matches());
        // Rebuilds the byte count from the two rounded texts as seconds × rate × 1000 raised to
        // the unit's index. For example, 2.1 s at 500 kB/s gives 2.1 × 500 × 1000 = 1,050,000
        // bytes.
        double bytes = Double.parseDouble(seconds.group(1)) * Double.parseDouble(rate.group(1))
                * Math.pow(1000, Arrays.asList("B", "kB", "MB").indexOf(rate.group(2)));
        // The 25% margin around 1,048,576 takes up the rounding of both texts and the 1000 against
        // 1024 unit difference.
        assertEquals(1024 * 1024, bytes, 1024 * 1024 * 0.25);
        // no /system/bin/ping here: the latency shows the ping's failure value
        assertEquals("1000", text(root, R.id.value_network_latency));

        // The main screen is opened with the agreement accepted and location granted, the state in
        // which the list of networks is read here.
        PreferenceStore.getInstance().setUserAgreementAgreed(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        runFor(2000, null);
        // the connected row, as the list lays it out
        RecyclerView list = main.findViewById(R.id.rv);
        // No parent lays out the list in this test, so it is measured and laid out by hand at 320
        // by 400 px; otherwise it would have no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        // Child 0 is the connected row, and its button shows the same speed text as the result
        // title.
        assertEquals(speedText + "/s", text(list.getChildAt(0), R.id.wifi_button));
    }
}
