/*
 * Runs NetworkSpeedMeasurer against the StubServer and records the name of each callback in
 * `events`. The measurement moves real bytes on other threads, but callbacks posted to the main
 * looper only run when Robolectric idles it, so runFor sleeps and idles in 50 ms steps. setUp
 * starts the server for every test and tearDown stops it. JUnit creates a new instance for each
 * test method, so every test gets a fresh measurer and an empty list.
 */
package com.gardatra.netspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedMeasurerTest {
    /**
     * Written by the callbacks that record builds and read by runFor to stop early, so it is only
     * touched from the test thread while the looper is idled.
     */
    private final List<String> events = new ArrayList<>();
    private final NetworkSpeedMeasurer measurer = new NetworkSpeedMeasurer();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Writes the average speed into the caller's AtomicLong, so a test can compare it after runFor
     * returns.
     */
    private NetworkSpeedMeasurer.SpeedCallback record(AtomicLong average) {
        return new NetworkSpeedMeasurer.SpeedCallback() {
            public void onSpeedRefresh(long speed) { events.add("refresh"); }
            public void onResult(boolean success) { events.add("result " + success); }
            public void onAverageSpeed(long speed) { average.set(speed); events.add("average"); }
        };
    }

    /** Runs the main looper in step with the real clock until the callbacks have come, or for ms. */
    private void runFor(long ms) throws InterruptedException {
        // At most ms/50 rounds, for example 14 rounds for 700 ms. Each round lets real time pass
        // first, then runs the main-looper tasks that fell due in that time.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // Returns early only once an average and some result have both arrived. A run that
            // stays silent waits the full time.
            if (events.contains("average") && events.stream().anyMatch(e -> e.startsWith("result"))) return;
        }
    }

    @Test
    public void downloadAndUploadMeasureTheBytesMovedOverTheTimeTaken() throws Exception {
        // Both directions share one test. Download is measured against the bytes the stub sent,
        // and upload against the bytes it received.
        for (boolean download : new boolean[] {true, false}) {
            events.clear();
            AtomicLong average = new AtomicLong(-1);
            // The counter is read before the start because the stub's counters keep running across
            // runs.
            long bytesBefore = download ? StubServer.SENT.get() : StubServer.RECEIVED.get();
            long start = System.currentTimeMillis();
            if (download) measurer.startDownload(2000, 3, record(average));
            else measurer.startUpload(2000, 3, record(average));
            runFor(15000);
            long bytes = (download ? StubServer.SENT.get() : StubServer.RECEIVED.get()) - bytesBefore;
            long elapsed = System.currentTimeMillis() - start;
            assertTrue(events.toString(), events.contains("result true") && events.contains("refresh"));
            // Bytes per second over the wall time. For example, 6,000,000 bytes in 3000 ms gives
            // 2,000,000. The band is wide because elapsed time includes looper lag: the average
            // must then lie strictly between 666,666 and 6,000,000.
            long expected = bytes * 1000 / elapsed;
            assertTrue(average + " vs " + expected, average.get() > expected / 3 && average.get() < expected * 3);
        }
    }

    @Test
    public void stoppingMidwayStopsTheCallbacks() throws Exception {
        measurer.startDownload(2000, 3, record(new AtomicLong()));
        runFor(700);
        // The number of events is frozen right after the stop. Any callback in the next 2.5
        // seconds would raise the count and fail the test.
        measurer.stopMeasure();
        int seen = events.size();
        runFor(2500);
        assertEquals(seen, events.size());
    }

    @Test
    public void aStoppedDownloadStartedAgainAtOnceReportsOnlyTheNewRun() throws Exception {
        List<String> first = new ArrayList<>();
        measurer.startDownload(2000, 3, new NetworkSpeedMeasurer.SpeedCallback() {
            public void onSpeedRefresh(long speed) { }
            public void onResult(boolean success) { first.add("result " + success); }
            public void onAverageSpeed(long speed) { first.add("average"); }
        });
        runFor(700);
        // Restarting straight after the stop means a late callback from the first run could reach
        // its own callback. The list `first` must therefore stay empty even after 8 seconds of the
        // new run.
        measurer.stopDownload();
        measurer.startDownload(2000, 3, record(new AtomicLong()));
        runFor(8000);
        assertEquals(new ArrayList<String>(), first);
        assertTrue(events.toString(), events.contains("result true") && events.contains("average"));
    }

    @Test
    public void aMeasurementThatOutlastsItsWatchdogStillDeliversTheAverageSpeed() throws Exception {
        // The arguments differ from the other tests; by the test's name, this run lasts longer
        // than its watchdog. The average speed must still arrive within 5 seconds.
        measurer.startDownload(500, 6, record(new AtomicLong()));
        runFor(5000);
        assertTrue(events.toString(), events.contains("average"));
    }
}
