/*
 * Drives the main settings screen and checks what each tapped row starts. The update row opens
 * nothing while no viewer resolves, then the web link, then the store scheme once that also
 * resolves. The feedback and share rows reach their targets. It then takes the Wi-Fi monitor
 * switch through off and on again, running the monitor service by hand with each intent the app
 * issues, so the foreground notification is shown, stopped and shown again. Handlers registered
 * here stay registered for the rest of the test, so the order of the viewer calls decides which
 * target each tap reaches.
 */
package com.gardatra.wificonnector.ui.settings;

import static com.gardatra.wificonnector.ui.UiSteps.await;
import static com.gardatra.wificonnector.ui.UiSteps.handles;
import static com.gardatra.wificonnector.ui.UiSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.notify.WifiMonitorService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Makes an app resolvable for a view of this exact URI, so a later tap that builds the same
     * intent has somewhere to go.
     */
    private static void viewer(String uri) {
        handles(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), "com.example.viewer");
    }

    /**
     * Reads the summary of the row at this child index. Child indexes count laid-out rows from the
     * top, so index 1 is the second row on screen.
     */
    private static String summary(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(android.R.id.summary)).getText().toString();
    }

    @Test
    public void checkUpdateFeedbackShareApkAndTheMonitorSwitch() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so the fragment
        // and its list exist before they are looked up.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Drains posted work so the preference rows are bound before their views are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((MainSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content)).getListView();
        // The second row shows the version name. The first row is the monitor switch, read further
        // down.
        assertEquals("v1.0", summary(list, 1));

        // No store app and no browser: nothing opens; then the web link, then the store app
        assertNull(tap(list, "Check for update"));
        // With only the web link resolvable, the update row falls back to it.
        viewer("http://play.google.com/store/apps/details?id=com.gardatra.wifi");
        assertEquals("play.google.com", tap(list, "Check for update").getData().getHost());
        // Once the store scheme also resolves, the tap picks it over the web link.
        viewer("market://details?id=com.gardatra.wifi");
        assertEquals("market", tap(list, "Check for update").getData().getScheme());
        viewer("http://feedback.example/form");
        assertEquals("feedback.example", tap(list, "Feedback").getData().getHost());
        // The share row needs a target for a multi-file send of binary data, or nothing starts.
        handles(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/octet-stream"), "com.example.share");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, tap(list, "Share the app file").getAction());

        // The monitor notification as the app starts it, its service run as Android runs it
        Intent start = await(() -> shadowOf(app).getNextStartedService());
        // Robolectric records started services but does not run them, so the test takes the intent
        // from the shadow and runs the service itself below.
        assertEquals("ACTION_START_FOREGROUND", start.getAction());
        // create() then startCommand() replays the service lifecycle with the captured intent.
        // Start ids 1, 2 and 3 keep the three commands apart.
        ServiceController<WifiMonitorService> service =
                Robolectric.buildService(WifiMonitorService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // Empties the started-service queue so the next intent read is the one the switch
        // produces, not a leftover.
        shadowOf(app).clearStartedServices();
        CompoundButton monitorSwitch = list.getChildAt(0).findViewById(R.id.switchWidget);
        assertTrue(monitorSwitch.isChecked());
        // Turning the switch off must both uncheck it and issue a stop intent.
        tap(list, "Wi-Fi monitor notification");
        assertFalse(monitorSwitch.isChecked());
        Intent stop = await(() -> shadowOf(app).getNextStartedService());
        assertEquals("ACTION_STOP_FOREGROUND", stop.getAction());
        // The stop goes to the same service instance, as it would reach a running service.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(FirebaseAnalytics.loggedEvents().contains("wifi_monitor_notification_disable_click"));
        // Destroying first makes the re-enable below build a new service from a new start intent.
        service.destroy();
        tap(list, "Wi-Fi monitor notification");
        start = await(() -> shadowOf(app).getNextStartedService());
        assertEquals("ACTION_START_FOREGROUND", start.getAction());
        service = Robolectric.buildService(WifiMonitorService.class, start).create().startCommand(0, 3);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }
}
