/*
 * Routes launches from notifications and home-screen shortcuts. onCreate reads the intent action
 * to choose between the main screen, opened on its connect tab with the radar off, and the speed
 * test screen. It logs an analytics event chosen by the EXTRA_FROM source and always finishes
 * itself. The two static helpers use the legacy install-shortcut broadcast to ask the launcher for
 * shortcuts that return here with the matching action and a FROM_SHORTCUT source.
 */
package com.gardatra.wificonnector.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.analytics.AnalyticsTracker;
import com.gardatra.wificonnector.ui.speedtest.SpeedTestActivity;

public class LaunchResolverActivity extends AppCompatActivity {

    public LaunchResolverActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        // A missing intent has nothing to route, so the activity just closes.
        if ((intent = this.getIntent()) == null) {
            this.finish();
            return;
        }

        String action = intent.getAction();
        String from = intent.getStringExtra("EXTRA_FROM");
        Intent startIntent;
        // An unknown or null action starts nothing and falls through to finish.
        if ("ACTION_LAUNCH_MAIN".equals(action)) {
            startIntent = new Intent(this, MainActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startIntent.putExtra("EXTRA_RUN_RADAR", false);
            startIntent.putExtra("EXTRA_TAB", R.id.navigation_connect);
            this.startActivity(startIntent);
            // A missing or unknown source logs nothing; each known source has its own event name.
            if ("FROM_NOTIFICATION_WIFI_FOUND".equals(from)) {
                AnalyticsTracker.getInstance(this).logEvent("connect_enter_from_wifi_found_notify");
            } else if ("FROM_NOTIFICATION_WIFI_MONITOR".equals(from)) {
                AnalyticsTracker.getInstance(this).logEvent("connect_enter_from_wifi_monitor_notify");
            } else if ("FROM_SHORTCUT".equals(from)) {
                AnalyticsTracker.getInstance(this).logEvent("shortcut_connect_click");
            }
        } else if ("ACTION_LAUNCH_SPEED_TEST".equals(action)) {
            startIntent = new Intent(this, SpeedTestActivity.class);
            this.startActivity(startIntent);
            if ("FROM_NOTIFICATION_WIFI_FOUND".equals(from)) {
                // no event is logged for this source
            } else if ("FROM_NOTIFICATION_WIFI_MONITOR".equals(from)) {
                AnalyticsTracker.getInstance(this).logEvent("speed_test_enter_from_monitor_notify");
            } else if ("FROM_SHORTCUT".equals(from)) {
                AnalyticsTracker.getInstance(this).logEvent("shortcut_speed_test_click");
            }
        }

        // Runs after either branch and for unknown actions, so this activity does not stay on the
        // back stack.
        this.finish();
    }

    public static void createMainShortcut(Context context) {
        // The application context outlives the caller, and it also supplies the package for the
        // shortcut's launch intent.
        context = context.getApplicationContext();
        Intent launchIntent = new Intent(context, LaunchResolverActivity.class);
        launchIntent.setAction("ACTION_LAUNCH_MAIN");
        launchIntent.putExtra("EXTRA_FROM", "FROM_SHORTCUT");
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent createIntent = new Intent();
        // Setting "duplicate" to false asks the launcher not to add a second copy if the shortcut
        // already exists.
        createIntent.putExtra("duplicate", false);
        createIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
        createIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.app_name));
        createIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
        // Whether the shortcut appears depends on the launcher handling this broadcast; nothing is
        // reported back to the caller.
        createIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(createIntent);
    }

    public static void createSpeedTestShortcut(Context context) {
        context = context.getApplicationContext();
        // Same shape as createMainShortcut, differing only in action, label and icon.
        Intent launchIntent = new Intent(context, LaunchResolverActivity.class);
        launchIntent.setAction("ACTION_LAUNCH_SPEED_TEST");
        launchIntent.putExtra("EXTRA_FROM", "FROM_SHORTCUT");
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent createIntent = new Intent();
        createIntent.putExtra("duplicate", false);
        createIntent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
        createIntent.putExtra("android.intent.extra.shortcut.NAME", context.getString(R.string.title_speed_test));
        createIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_shortcut_speed_test));
        createIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(createIntent);
    }
}
