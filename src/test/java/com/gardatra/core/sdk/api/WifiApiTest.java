/*
 * Tests WifiApi's free Wi-Fi lookup against the local StubServer and its time-based token
 * computation. The helper `into` turns a BlockingQueue into a BaseApi.Callback, so each
 * asynchronous result or exception lands in the queue, and each test reads the queue in call
 * order. The lookup test must start the stub server and then start and enable Launcher before it
 * sends the request. tearDown stops the server after every test.
 */
package com.gardatra.core.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import com.gardatra.core.Launcher;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import proto.wifi.ApInfo;
import proto.wifi.FreeWifiRequest;
import proto.wifi.FreeWifiResponse;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.gardatra.core.sdk.api")
public class WifiApiTest {
    /**
     * Successes and errors share one queue, so a reader must cast. If an error arrives where a
     * response is expected, the cast fails with ClassCastException instead of an assertion
     * message.
     */
    private static <T> BaseApi.Callback<T> into(BlockingQueue<Object> out) {
        return new BaseApi.Callback<T>() {
            @Override
            public void onSuccess(T result) {
                out.add(result);
            }

            @Override
            public void onError(Exception ex) {
                out.add(ex);
            }
        };
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private static ApInfo ap(String ssid, String bssid) {
        ApInfo ap = new ApInfo();
        ap.ssid = ssid;
        ap.bssid = bssid;
        return ap;
    }

    @Test
    public void freeWifiAnswersThePasswordOfTheKnownNetworkOnly() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Launcher.start(app, null, null);
        Launcher.enable();
        FreeWifiRequest request = new FreeWifiRequest();
        // Only the first network is known to the stub. The response must leave out the second
        // network entirely, rather than return it without a password.
        request.networks.add(ap("CafeCorner", "02:1A:11:F0:00:01"));
        request.networks.add(ap("Nowhere", "02:1a:11:f0:00:09"));
        BlockingQueue<Object> out = new LinkedBlockingQueue<>();
        WifiApi.getFreeWifi(request, into(out));
        // poll returns null after 10 seconds with nothing queued, and the next line then fails
        // with a NullPointerException rather than hanging.
        FreeWifiResponse response = (FreeWifiResponse) out.poll(10, TimeUnit.SECONDS);
        assertEquals(1, response.networks.size());
        assertEquals("CafeCorner", response.networks.get(0).ssid);
        assertEquals("latte-2024", response.networks.get(0).password);
    }

    @Test
    public void tokenGrowsEveryEightHours() {
        // The period is 28,800,000 ms. The first instant is an exact multiple of the period. The
        // second falls one second before the next boundary, so it is in the same window. The third
        // is the next window, so its token must differ.
        long period = 8L * 3600 * 1000;
        BlockingQueue<Object> out = new LinkedBlockingQueue<>();
        for (long at : new long[] {60000 * period, 60000 * period + period - 1000, 60001 * period}) {
            SystemClock.setCurrentTimeMillis(at);
            // SystemClock's time is set before each call, so each token is computed for exactly
            // that instant.
            WifiApi.computeToken(into(out));
        }
        // poll without a timeout needs all three tokens to be queued already when the loop ends. A
        // missing token becomes null, and unboxing it throws.
        long first = (Long) out.poll();
        assertEquals(first, out.poll());
        assertTrue((Long) out.poll() > first);
    }
}
