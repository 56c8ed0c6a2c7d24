/*
 * Covers how the app is entered. On a first run without agreement, MainActivity sends the user to
 * onboarding; its last page opens the agreement and, once accepted, starts Main exactly once. The
 * second test drives the tab bar, recreation, an intent delivered to the running single-task
 * activity and the back key. The third feeds LaunchResolverActivity each action and source, and
 * checks both the screen it starts and the single analytics event it logs. content() settles the
 * main looper before reading the fragment. resolve() compares only the events added during one
 * resolver run.
 */
package com.gardatra.wificonnector.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;

import com.gardatra.wifi.R;
import com.gardatra.wificonnector.settings.PreferenceStore;
import com.gardatra.wificonnector.ui.connect.ConnectFragment;
import com.gardatra.wificonnector.ui.onboarding.OnboardingActivity;
import com.gardatra.wificonnector.ui.speedtest.SpeedTestActivity;
import com.gardatra.wificonnector.ui.tools.ToolsFragment;
import com.gardatra.wificonnector.ui.webview.WebViewActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void firstRunOnboardsAndAcceptOpensMainThenNextStartGoesStraightToMain() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Clears the agreement so Main takes the first-run path whatever earlier tests stored.
        PreferenceStore.getInstance().setUserAgreementAgreed(false);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Main finishes itself at once and hands over to onboarding.
        assertTrue(first.isFinishing());
        Intent onboarding = shadowOf(app).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());

        OnboardingActivity activity = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Jumps to the last of the four pages, index 3, without animation. The idle then lets its
        // views lay out before they are looked up.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox checkBox = pager.findViewById(R.id.page_checkbox);
        Button accept = pager.findViewById(R.id.page_button);
        pager.findViewById(R.id.page_view_agreement).performClick();
        Intent agreement = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // over TLS, so no one on the network can read or change what the user agrees to
        assertEquals("https", agreement.getData().getScheme());
        // Unchecking must disable the accept button; the second tap checks the box again before
        // accepting.
        checkBox.performClick();
        assertFalse(accept.isEnabled());
        checkBox.performClick();
        // A second tap within 200 ms still opens Main once
        assertTrue(accept.performClick() && accept.performClick());
        // Idles past the 200 ms window so any delayed launch has fired before the queue is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // An empty queue shows the second tap started nothing more.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Built from the intent onboarding sent. With the agreement now stored, Main stays open on
        // the Connect tab.
        MainActivity next = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertFalse(next.isFinishing());
        assertTrue(content(next) instanceof ConnectFragment);
    }

    private static Fragment content(MainActivity activity) {
        // Lets pending fragment transactions commit before the content container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void tabsSwitchTheFragmentBackGoesToTheFragmentFirstAndExtraTabSelects() throws Exception {
        // With the agreement set, Main does not redirect to onboarding.
        PreferenceStore.getInstance().setUserAgreementAgreed(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        CheckedTextView toolsItem = activity.findViewById(R.id.navigation_item_tools);
        assertTrue(content(activity) instanceof ConnectFragment);
        activity.findViewById(R.id.navigation_tools).performClick();
        assertTrue(content(activity) instanceof ToolsFragment);
        activity.findViewById(R.id.navigation_tools).performClick();
        // Two taps but one event, so selecting the tab already shown logs nothing.
        assertEquals(1, Collections.frequency(FirebaseAnalytics.loggedEvents(), "tools_enter_from_tabs"));
        // Recreated, Main keeps its tab
        activity = controller.recreate().get();
        // Looked up again because recreation replaced the views.
        toolsItem = activity.findViewById(R.id.navigation_item_tools);
        assertTrue(toolsItem.isChecked());
        assertTrue(content(activity) instanceof ToolsFragment);

        // The resolver's intent reaches the running Main (single task) through onNewIntent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, activity.getPackageManager()
                .getActivityInfo(activity.getComponentName(), 0).launchMode);
        // EXTRA_TAB carries a navigation item id; here it switches back to Connect, which unchecks
        // Tools.
        controller.newIntent(new Intent().putExtra("EXTRA_TAB", R.id.navigation_connect));
        ConnectFragment connect = (ConnectFragment) content(activity);
        assertFalse(toolsItem.isChecked());
        // With the sheet expanded, the first back press is used up without finishing Main; the
        // second one finishes it.
        connect.setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchResolverRoutesEachActionAndSourceAndShortcutsCarryTheirIntent() {
        Application app = RuntimeEnvironment.getApplication();
        LaunchResolverActivity.createMainShortcut(app);
        LaunchResolverActivity.createSpeedTestShortcut(app);
        // Keeps only install-shortcut broadcasts, in send order, so index 0 is the main shortcut
        // and index 1 the speed test one.
        List<Intent> shortcuts = shadowOf(app).getBroadcastIntents().stream().filter(sent ->
                "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())).collect(Collectors.toList());
        Intent main = resolve(shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT), "shortcut_connect_click");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(R.id.navigation_connect, main.getIntExtra("EXTRA_TAB", 0));
        // The default passed here is true, so only an explicit false extra passes.
        assertFalse(main.getBooleanExtra("EXTRA_RUN_RADAR", true));
        Intent speed = resolve(shortcuts.get(1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT), "shortcut_speed_test_click");
        assertEquals(SpeedTestActivity.class.getName(), speed.getComponent().getClassName());

        // Each notification source and action pair must log its own event.
        resolve(launch("ACTION_LAUNCH_MAIN", "FROM_NOTIFICATION_WIFI_FOUND"), "connect_enter_from_wifi_found_notify");
        resolve(launch("ACTION_LAUNCH_MAIN", "FROM_NOTIFICATION_WIFI_MONITOR"), "connect_enter_from_wifi_monitor_notify");
        resolve(launch("ACTION_LAUNCH_SPEED_TEST", "FROM_NOTIFICATION_WIFI_MONITOR"), "speed_test_enter_from_monitor_notify");
        // Speed test from the found notification, or Main with no source, still starts a screen
        // but logs nothing.
        assertNotNull(resolve(launch("ACTION_LAUNCH_SPEED_TEST", "FROM_NOTIFICATION_WIFI_FOUND"), null));
        assertNotNull(resolve(launch("ACTION_LAUNCH_MAIN", null), null));
        // An unknown action starts nothing, though the resolver still finishes.
        assertNull(resolve(launch("ACTION_UNKNOWN", "FROM_SHORTCUT"), null));
    }

    private static Intent launch(String action, String from) {
        // from may be null; the extra is then stored with a null value.
        return new Intent(RuntimeEnvironment.getApplication(), LaunchResolverActivity.class)
                .setAction(action).putExtra("EXTRA_FROM", from);
    }

    /** Runs the resolver on the intent; returns what it started, checking the one event it logged (or none). */
    private static Intent resolve(Intent intent, String event) {
        List<String> events = FirebaseAnalytics.loggedEvents();
        // Remembers where new events begin, so the sublist below holds only what this resolver run
        // logged.
        int logged = events.size();
        // The resolver must always finish itself after routing, whether or not it started
        // anything.
        assertTrue(Robolectric.buildActivity(LaunchResolverActivity.class, intent).setup().get().isFinishing());
        assertEquals(event == null ? Collections.emptyList() : Collections.singletonList(event),
                events.subList(logged, events.size()));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
