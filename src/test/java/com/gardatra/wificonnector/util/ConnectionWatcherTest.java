/*
 * Starts WifiApplication, whose startup runs the connection watcher, and gives the active-user
 * signal with an activity start. It then drains the report tasks from TaskQueue, summing counts
 * per code so that each expected report must appear exactly once.
 */
package com.gardatra.wificonnector.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.gardatra.core.scheduler.queue.PendingTask;
import com.gardatra.core.scheduler.queue.TaskQueue;
import com.gardatra.wificonnector.WifiApplication;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = WifiApplication.class)
public class ConnectionWatcherTest {
    @Test
    public void aNewUserIsReportedAsNewOnlyOnce() throws Exception {
        // WifiApplication has started the watcher; an activity start is the active-user signal
        Robolectric.buildActivity(Activity.class).setup();
        // Waits up to about 5 s for the result of find, called with no filter and an all-equal
        // comparator, to reach four tasks.
        for (int i = 0; i < 100 && TaskQueue.getInstance().find(null, (a, b) -> 0).size() < 4; i++) {
            Thread.sleep(50);
        }
        // A further half second gives any extra or repeated report time to be queued before
        // draining.
        Thread.sleep(500);
        // A TreeMap keeps the codes sorted, so toString gives a fixed text to compare.
        Map<Integer, Integer> counts = new TreeMap<>();
        for (PendingTask task : TaskQueue.getInstance().drainAll()) {
            // Summing per code means a code queued twice, or with a count of 2, shows as 2 and
            // fails the check.
            counts.merge(task.code, task.count, Integer::sum);
        }
        // dau and dau-new, active dau and active-dau-new, each once; no "existing" reports
        assertEquals("{399451=1, 399452=1, 399454=1, 399455=1}", counts.toString());
    }
}
