/*
 * Checks that app events reach FirebaseAnalytics and that daily-active counts reach the
 * StubServer's feature endpoint once the next day begins. The test starts the stub, lets an
 * activity start count the user, moves the sandbox clock one day ahead, and then triggers uploads
 * repeatedly until four feature codes have arrived for the current session.
 */
package com.gardatra.wificonnector.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gardatra.core.scheduler.TaskScheduler;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import pelmelix.common.shark.queue.SessionManager;
import stubs.SharkEndpoint;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.gardatra.core.scheduler", "com.gardatra.util.DateUtil"})
public class AnalyticsTrackerTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void eventsReachFirebaseAndDailyUsersReachTheFeatureReportsTheNextDay() throws Exception {
        StubServer.start();
        // the start of the app logs its language; an activity start counts the user as active today
        assertTrue(FirebaseAnalytics.loggedEvents().contains("app_lang_english"));
        Robolectric.buildActivity(Activity.class).setup();
        // Gives the background recording of the activity start time to finish before the clock
        // moves.
        Thread.sleep(2000);

        // same-day counts wait for their day to end; the 4-hourly trigger then reports them
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        Map<Integer, Integer> counts = new TreeMap<>();
        // Each round asks for an upload, runs 15 seconds of main-looper time and waits briefly for
        // the stub. The loop stops at four codes or after 100 rounds.
        for (int i = 0; i < 100 && counts.size() < 4; i++) {
            TaskScheduler.getInstance().scheduleUpload();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            Thread.sleep(200);
            List<JsonObject> items = SharkEndpoint.features.get(SessionManager.current().guid);
            // The endpoint keeps every item received for the session, so the totals are rebuilt
            // from scratch each round. merge adds the counts per code.
            counts.clear();
            if (items != null) {
                items.forEach(item -> counts.merge(item.get("code").getAsInt(), item.get("count").getAsInt(), Integer::sum));
            }
        }
        // Each of the four codes must total exactly one, so a report sent twice would also fail.
        assertEquals("{399451=1, 399452=1, 399454=1, 399455=1}", counts.toString());
    }
}
