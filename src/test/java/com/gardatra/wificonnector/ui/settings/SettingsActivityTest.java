package com.gardatra.wificonnector.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.notify.WifiMonitorService;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = null;
        for (int i = 0; i < 80 && result == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            result = value.get();
        }
        return result;
    }

    private void handles(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.viewer";
        info.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /** Clicks the settings row titled {@code title} and returns the screen it opened, if any. */
    private Intent click(RecyclerView list, String title) throws InterruptedException {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView titleView = row.findViewById(android.R.id.title);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                row.performClick();
            }
        }
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    private static String summary(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(android.R.id.summary)).getText().toString();
    }

    @Test
    public void checkUpdateFeedbackShareApkAndTheMonitorSwitch() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((MainSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content)).getListView();
        assertEquals("v1.0", summary(list, 1));

        // No store app and no browser: nothing opens; then the web link, then the store app
        assertNull(click(list, "Check for update"));
        handles("http://play.google.com/store/apps/details?id=com.gardatra.wifi");
        assertEquals("play.google.com", click(list, "Check for update").getData().getHost());
        handles("market://details?id=com.gardatra.wifi");
        assertEquals("market", click(list, "Check for update").getData().getScheme());
        handles("http://feedback.example/form");
        assertEquals("feedback.example", click(list, "Feedback").getData().getHost());
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.example.share";
        share.activityInfo.name = "Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("application/octet-stream"), share);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, click(list, "Share the app file").getAction());

        // The monitor notification as the app starts it, its service run as Android runs it
        Intent start = await(() -> shadowOf(app).getNextStartedService());
        assertEquals("ACTION_START_FOREGROUND", start.getAction());
        ServiceController<WifiMonitorService> service =
                Robolectric.buildService(WifiMonitorService.class, start).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        shadowOf(app).clearStartedServices();
        click(list, "Wi-Fi monitor notification");
        Intent stop = await(() -> shadowOf(app).getNextStartedService());
        assertEquals("ACTION_STOP_FOREGROUND", stop.getAction());
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(FirebaseAnalytics.loggedEvents().contains("wifi_monitor_notification_disable_click"));
        service.destroy();
        click(list, "Wi-Fi monitor notification");
        assertEquals("ACTION_START_FOREGROUND", await(() -> shadowOf(app).getNextStartedService()).getAction());
    }
}
