/*
 * Robolectric tests of the event task queue and scheduler. The helpers synchronise with
 * asynchronous work: load waits until queue.tasks is replaced after init, settle blocks until both
 * pool threads have run all earlier work, and upload schedules an upload and advances the main
 * looper 15 s. The first test runs a failed upload against a muted endpoint and then a successful
 * one. The others check persistence in shared preferences and same-day merging by mode.
 */
package com.gardatra.core.scheduler.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import com.gardatra.core.Launcher;
import com.gardatra.core.scheduler.EventReporter;
import com.gardatra.core.scheduler.SchedulerFacade;
import com.gardatra.core.scheduler.TaskScheduler;
import com.gardatra.util.TaskExecutor;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import pelmelix.common.shark.queue.SessionManager;
import stubs.SharkEndpoint;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = {"com.gardatra.core.scheduler", "com.gardatra.util.DateUtil"})
public class TaskSchedulerTest {
    // One day in milliseconds, used to move the clock to the next day.
    private static final long DAY = 24 * 3600 * 1000L;
    // GregorianCalendar months are zero-based, and the instant is taken in the JVM's default time
    // zone, so day boundaries follow that zone.
    private static final long MONDAY = new GregorianCalendar(2026, 5, 8, 9, 0).getTimeInMillis();
    private final Application app = RuntimeEnvironment.getApplication();
    // The queue is a singleton, so its state carries over between tests.
    private final TaskQueue queue = TaskQueue.getInstance();

    @After
    public void tearDown() {
        // Restoring the endpoint and stopping the server keeps a muted endpoint from leaking into
        // the next test.
        SharkEndpoint.mute = false;
        StubServer.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms intervals, about 10 s, then asserts, so a condition that
        // never holds fails the test instead of hanging it.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until both pool threads have finished what was queued before. */
    private static void settle() throws InterruptedException {
        // Each task counts down and then waits for the other, so neither finishes until both pool
        // threads are free at once, and the tasks queued before them have then been run.
        CountDownLatch both = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            TaskExecutor.getInstance().execute(() -> {
                both.countDown();
                try {
                    both.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        assertTrue(both.await(10, TimeUnit.SECONDS));
    }

    private void load(Runnable init) throws InterruptedException {
        // init replaces the list object, so comparing references shows when the reload has
        // finished.
        List<PendingTask> before = queue.tasks;
        init.run();
        // Runs the init steps posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> queue.tasks != before);
        queue.drainAll();
    }

    private String queued() {
        synchronized (queue) {
            StringBuilder s = new StringBuilder();
            for (PendingTask t : queue.tasks) {
                // One token per task: code, the intParams list if present, "x" and the count; code
                // 600 with params [1] and count 1 gives 600[1]x1.
                s.append(t.code).append(t.intParams == null ? "" : t.intParams).append('x').append(t.count).append(' ');
            }
            return s.toString().trim();
        }
    }

    private static void upload() {
        TaskScheduler.getInstance().scheduleUpload();
        // Runs main-looper tasks due within the next 15 s, which lets the scheduled upload start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    @Test
    public void eventsOfPastDaysArePutBackWhenTheUploadFailsAndUploadedOnce() throws Exception {
        StubServer.start();
        SystemClock.setCurrentTimeMillis(MONDAY);
        load(() -> {
            Launcher.start(app, null, null);
            Launcher.enable();
        });
        EventReporter.reportDau();
        settle();
        EventReporter.reportDau();
        settle();
        SystemClock.setCurrentTimeMillis(MONDAY + DAY);
        // A day later, so the Monday reports become past-day entries.
        EventReporter.reportDau();
        settle();
        SchedulerFacade.submitEvent(500, 2);
        settle();

        // A muted endpoint drops incoming requests and counts them in dropped.
        SharkEndpoint.mute = true;
        int dropped = SharkEndpoint.dropped.get();
        upload();
        waitFor(() -> SharkEndpoint.dropped.get() > dropped);
        // Once the upload is under way, only the current day's entries stay queued: the second-day
        // report and event 500.
        assertEquals("399451x1 500x1", queued());
        // After the clock moves 4 minutes on, the test expects the failed Monday entry back at the
        // end of the queue with its two reports counted as 2.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        waitFor(() -> queued().equals("399451x1 500x1 399451x2"));

        SharkEndpoint.mute = false;
        upload();
        // The endpoint stores received features under the guid of the sending session.
        waitFor(() -> SharkEndpoint.features.containsKey(SessionManager.current().guid));
        List<JsonObject> items = SharkEndpoint.features.get(SessionManager.current().guid);
        // A single item was uploaded, meaning the Monday entry went up once rather than once per
        // attempt.
        assertEquals(1, items.size());
        assertEquals(399451, items.get(0).get("code").getAsInt());
        assertEquals(2, items.get(0).get("count").getAsInt());
        // time holds the seconds of MONDAY, the day of the events, not the moment of the upload.
        assertEquals((int) (MONDAY / 1000), items.get(0).get("time").getAsInt());
        // A successful upload leaves the current day's entries queued.
        assertEquals("399451x1 500x1", queued());
    }

    @Test
    public void entriesSurviveAReloadAndAreRemovedById() throws Exception {
        load(() -> queue.init(app));
        for (int code = 1; code <= 3; code++) {
            // Three entries with codes 1, 2 and 3, each with count 1.
            queue.add(new PendingTask(code, 1000, 1, null, null, 1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Saving is delayed, so the main looper is advanced 8 s and the test waits until the JSON
        // under file FDB, key d, includes the third code.
        waitFor(() -> app.getSharedPreferences("FDB", 0).getString("d", "").contains("\"code\":3"));
        List<PendingTask> before = queue.tasks;
        // A second init reloads the queue from storage, which must restore all three entries in
        // their order.
        queue.init(app);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> queue.tasks != before);
        assertEquals("1x1 2x1 3x1", queued());
        // The id is read from a snapshot of the list; removing the middle entry must leave codes 1
        // and 3.
        queue.removeById(new ArrayList<>(queue.tasks).get(1).id);
        assertEquals("1x1 3x1", queued());
    }

    @Test
    public void sameDayEntriesMergeByMode() throws Exception {
        SystemClock.setCurrentTimeMillis(MONDAY);
        load(() -> queue.init(app));
        ArrayList<Integer> one = new ArrayList<>(Arrays.asList(1));
        for (int i = 0; i < 2; i++) {
            SchedulerFacade.submitEvent(500, 2);
            settle();
            TaskScheduler.getInstance().submit(600, one, null, 2);
            settle();
            TaskScheduler.getInstance().submit(700, one, null, 4);
            settle();
        }
        TaskScheduler.getInstance().submit(700, new ArrayList<>(Arrays.asList(2)), null, 4);
        settle();
        // Mode 4 sums counts for equal code and params, so 700[1] twice becomes x2 while 700[2]
        // stays apart. Mode 2 keeps 600[1] as two entries, and the two submitEvent(500, 2) calls
        // leave a single 500x1.
        assertEquals("600[1]x1 500x1 600[1]x1 700[1]x2 700[2]x1", queued());
    }
}
